package com.ixvovo.ucam.gif;

import android.view.View;

/** A tap on the preview plays the frames in the chosen order, another tap stops them. */
class PreviewClickListener implements View.OnClickListener {
    private final GIFEditActivity mActivity;

    PreviewClickListener(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        GifView view = mActivity.getGifView();
        if (view.isPlaying()) {
            view.stop();
            mActivity.getPlayIcon().setVisibility(View.VISIBLE);
        } else {
            // The order is read on every start, so changes made while stopped apply to the next
            // play.
            view.setFrameOrder(mActivity.getPlayOrder());
            view.start();
            mActivity.getPlayIcon().setVisibility(View.GONE);
        }
    }
}
