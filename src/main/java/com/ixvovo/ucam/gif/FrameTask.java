package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

/**
 * A background edit of every frame of the editor: each copy in mNewFrames is replaced by what
 * {@link #edit} makes of it, then the preview and the strip are refreshed.
 */
abstract class FrameTask implements Runnable {
    final GIFEditActivity mActivity;

    FrameTask(GIFEditActivity activity) {
        mActivity = activity;
    }

    abstract Bitmap edit(Bitmap frame);

    int doneMessage() {
        return HanderLogic.MSG_FRAMES_CHANGED;
    }

    @Override
    public void run() {
        // Edits the activity's array in place.
        Bitmap[] frames = mActivity.mNewFrames;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == null) {
                continue;
            }
            Bitmap edited = edit(frames[i]);
            // When edit returns its own input, that bitmap is kept rather than recycled;
            // Bitmap.createBitmap may return the source itself.
            if (edited != frames[i]) {
                frames[i].recycle();
                frames[i] = edited;
            }
        }
        // doneMessage tells the handler what follows; subclasses override it.
        mActivity.mHandler.sendEmptyMessage(doneMessage());
    }
}
