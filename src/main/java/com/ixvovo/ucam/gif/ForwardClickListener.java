package com.ixvovo.ucam.gif;

import android.view.View;

/** Opens the previous GIF of the list; before the first one it goes round to the last. */
class ForwardClickListener implements View.OnClickListener {
    private final GifPlayActivity mActivity;

    ForwardClickListener(GifPlayActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The index is passed unchecked and can be -1. show does the going round.
        NextClickListener.show(mActivity, mActivity.currentIndex - 1);
    }
}
