/*
 * Declares a tag constant, a constructor that takes a Context, and two showDialog overloads, all
 * with empty bodies.
 */
package com.ixvovo.ucam.utils;

import android.content.Context;

public class RateDialogUtils {
    public static final String TAG = "KDDIRateDialog";

    public RateDialogUtils(Context context) {
        
    }
        
    public void showDialog() {
    }

    public void showDialog(long shotTime) {
    }

}
