package com.ixvovo.ucam.gif;

import android.view.View;

/** Opens the next GIF of the list; past the last one it goes round to the first. */
class NextClickListener implements View.OnClickListener {
    private final GifPlayActivity mActivity;

    NextClickListener(GifPlayActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        show(mActivity, mActivity.currentIndex + 1);
    }

    /** Stops the GIF shown, frees its frames and plays the list's entry at index (wrapped). */
    static void show(GifPlayActivity activity, int index) {
        // A GIF opened from outside, or an empty list, has nothing to step through.
        if (activity.fromOutside || activity.fileCount == 0) {
            return;
        }
        activity.gifView.stop();
        activity.releaseFrames();
        // Wraps both ways. With 5 files, 5 gives 0 and -1 gives 4.
        activity.currentIndex = (index % activity.fileCount + activity.fileCount) % activity.fileCount;
        // Playback starts only if the file loads.
        if (activity.loadImage(activity.filePaths[activity.currentIndex])) {
            activity.startPlayback();
        }
    }
}
