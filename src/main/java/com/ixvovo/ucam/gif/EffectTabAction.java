/*
 * Sets editor mode 1, has the activity build the effects tab, then shows in the grid the adapter
 * stored under the effect button's id.
 */
package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's effects tab. */
class EffectTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    EffectTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 1;
        mActivity.initEffectTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonEffect.getId()));
    }
}
