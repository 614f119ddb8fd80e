package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's speed tab. */
class SpeedTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    SpeedTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 2;
        mActivity.initSpeedTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonSpeed.getId()));
    }
}
