package com.ixvovo.ucam;

import android.os.Environment;

/** Where the app keeps files outside its private storage. */
public final class AppPaths {
    /** Folder of the camera's log (camera_log.txt), with a trailing separator. */
    public static final String logDirectory = Environment.getExternalStorageDirectory().toString() + "/UCam/log/";

    /**
     * Only static paths live here, so the class is never instantiated.
     */
    private AppPaths() {
    }
}
