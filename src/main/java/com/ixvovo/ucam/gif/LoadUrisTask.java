/*
 * Decodes the first mCount paths at size mSize through the activity in the background, then passes
 * the array to ActivityHelper.normalizeBitmaps. It stores the result in mBitmaps and tells the
 * handler whether that result is non-null.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

import com.ixvovo.ucam.ActivityHelper;

import java.util.ArrayList;

/** Decodes the picked photos (file paths) into square frames of the given size. */
class LoadUrisTask implements Runnable {
    private final GIFEditActivity mActivity;
    private final int mCount;
    private final ArrayList<String> mPaths;
    private final int mSize;

    LoadUrisTask(GIFEditActivity activity, int count, ArrayList<String> paths, int size) {
        mActivity = activity;
        mCount = count;
        mPaths = paths;
        mSize = size;
    }

    @Override
    public void run() {
        Bitmap[] frames = new Bitmap[mCount];
        // mPaths must hold at least mCount entries, or get throws.
        for (int i = 0; i < mCount; i++) {
            frames[i] = mActivity.loadScaledThumbnail(mPaths.get(i), mSize);
        }
        mActivity.mBitmaps = ActivityHelper.normalizeBitmaps(frames);
        mActivity.mHandler.sendEmptyMessage(mActivity.mBitmaps != null
                ? HanderLogic.MSG_FRAMES_LOADED : HanderLogic.MSG_LOAD_FAILED);
    }
}
