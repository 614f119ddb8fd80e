/*
 * Declares the NormalDownloadListener callback interface for a market-based check and a holder
 * exposing the listener through getNormalDownloadListener().
 */
package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;

public class MarketCheckVersion {

    private Activity mActivity = null;
    
    private NormalDownloadListener mDownloadListener = null;

    public MarketCheckVersion(Activity context) {
    }

    public void setNormalDownloadListener(NormalDownloadListener l) {
    }

    public NormalDownloadListener getNormalDownloadListener() {

        return mDownloadListener;
    }

    public void startCheck(boolean isUpdate) {
    }

    public static interface NormalDownloadListener {

        /**
         * The two flags are the check result and whether the check was started manually.
         */
        public void marketHasNewVersion(boolean hasnewversion, boolean isManualUpdate);
        public void downloadCallback();
    }
}
