package com.ixtanex.selfportrait.util;

import android.hardware.Camera;
import android.view.OrientationEventListener;

public class CameraUtil {

    /**
     * Rotation in degrees that turns a picture of the camera upright for a device held at
     * orientation (0, 90, 180, 270 or OrientationEventListener.ORIENTATION_UNKNOWN).
     */
    public static int getPictureRotation(int cameraId, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the device rotation is subtracted: sensor 270 and
            // device 90 give 180.
            return (info.orientation - orientation + 360) % 360;
        }
        // Back camera: sensor 90 and device 270 give 0.
        return (info.orientation + orientation) % 360;
    }
}
