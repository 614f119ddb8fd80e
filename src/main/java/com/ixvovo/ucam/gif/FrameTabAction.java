/*
 * Sets editor mode 4, has the activity build the photo frame tab, then shows in the grid the
 * adapter stored under the frame button's id.
 */
package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's photo frame tab. */
class FrameTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    FrameTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 4;
        mActivity.initFrameTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonFrame.getId()));
    }
}
