package com.ixvovo.ucam;

import android.content.Context;

import com.ixvovo.ucam.utils.UiUtils;

/** Readies the app-wide screen values for a screen that can be opened before the camera. */
public class CameraInitializer {
    /**
     * Sets up the UiUtils screen values.
     */
    public static void init(Context context) {
        UiUtils.initialize(context);
    }

    /**
     * Alias of init, doing the same setup.
     */
    public static void initialize(Context context) {
        init(context);
    }
}
