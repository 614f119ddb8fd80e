package com.ixvovo.ucam;

import android.hardware.Camera;
import android.util.Log;

/**
 * Logs camera errors. The media server dying leaves the device unusable, so that one is thrown.
 */
public class CameraErrorCallback implements Camera.ErrorCallback {
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);
        // Any other error is only logged; this one propagates out of the callback uncaught.
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            throw new RuntimeException("Media server died.");
        }
    }
}
