/*
 * Sets editor mode 0, has the activity build the edit tab, then shows in the grid the adapter
 * stored under the edit button's id.
 */
package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's "edit" tab: rotate, flip and symmetry. */
class EditTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    EditTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 0;
        mActivity.initEditTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonEdit.getId()));
    }
}
