/*
 * Switches the editor to the play order tab: it sets mode 3, prepares the tab, then puts into the
 * grid the adapter stored under the play-mode button's id.
 */
package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's play order tab. */
class PlayModeTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    PlayModeTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 3;
        mActivity.initPlayModeTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonPlayMode.getId()));
    }
}
