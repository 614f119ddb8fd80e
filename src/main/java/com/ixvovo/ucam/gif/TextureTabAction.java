package com.ixvovo.ucam.gif;

import android.widget.ListAdapter;

/** Opens the editor's texture tab. */
class TextureTabAction implements Runnable {
    private final GIFEditActivity mActivity;

    TextureTabAction(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mCurrentMode = 5;
        mActivity.initTextureTab();
        mActivity.mGridView.setAdapter((ListAdapter) mActivity.mAdapters.get(mActivity.mButtonTexture.getId()));
    }
}
