package com.ixvovo.ugallery.integration;

import android.app.Activity;

/**
 * The promotion dialog the camera offers after some captures. Its content comes from the ad
 * service, which has nothing to promote here, so no dialog is shown.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Both arguments are ignored. Callers may call this at any point, and it shows nothing.
     */
    public static void showDialog(Activity activity, boolean afterCapture) {
        // nothing to promote: no dialog
    }
}
