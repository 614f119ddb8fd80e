/*
 * Toggles the player's GifView: a tap while it is playing stops it, otherwise it starts again.
 */
package com.ixvovo.ucam.gif;

import android.view.View;

/** Tapping the GIF pauses it, or plays it again. */
class PlayClickListener implements View.OnClickListener {
    private final GifPlayActivity mActivity;

    PlayClickListener(GifPlayActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mActivity.gifView.isPlaying()) {
            mActivity.gifView.stop();
        } else {
            mActivity.gifView.start();
        }
    }
}
