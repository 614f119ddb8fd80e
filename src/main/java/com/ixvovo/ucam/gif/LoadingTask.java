/*
 * Resets the edits: it clears the selected effect, replaces each edited frame with one made from
 * its original, then asks the handler to refresh.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

/** The "clear" item: every frame goes back to its original. */
class LoadingTask implements Runnable {
    private final GIFEditActivity mActivity;

    LoadingTask(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.selectedEffect = -1;
        // mBitmaps must have at least as many entries as mNewFrames; the old edited bitmap is
        // recycled before its slot is replaced.
        for (int i = 0; i < mActivity.mNewFrames.length; i++) {
            if (mActivity.mNewFrames[i] != null) {
                mActivity.mNewFrames[i].recycle();
            }
            mActivity.mNewFrames[i] = Bitmap.createBitmap(mActivity.mBitmaps[i]);
        }
        mActivity.mHandler.sendEmptyMessage(HanderLogic.MSG_FRAMES_CHANGED);
    }
}
