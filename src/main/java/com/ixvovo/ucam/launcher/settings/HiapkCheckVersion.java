/*
 * Drives the shared UpdateManager. check() initializes it with the context and app ids, then calls
 * showAppUpdateDetail() if checkMarketInstalled() is true and showDownloadMarketDialog()
 * otherwise; onDestroy() recycles it.
 */
package com.ixvovo.ucam.launcher.settings;

import android.content.Context;

import com.UpdateManager;

public class HiapkCheckVersion {

    private UpdateManager updateMng = null;
    
    private Context mContext;

    public HiapkCheckVersion(Context context) {
        updateMng = UpdateManager.getInstance();

        mContext = context;
    }

    public void check() {
        updateMng.initialize(mContext, "YOUR_APP_ID","YOUR_APP_ID");

        if (updateMng.checkMarketInstalled()) {
            updateMng.showAppUpdateDetail();
        } else {
            updateMng.showDownloadMarketDialog();
        }
    }
    
    public void onDestroy() {

        if (updateMng != null) {
            updateMng.recycle();
        }
    }
}
