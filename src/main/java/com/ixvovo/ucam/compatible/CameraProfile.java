/*
 * Picks the JPEG quality lookup by platform level. Above FROYO it passes the camera id to the
 * per-camera overload; otherwise it uses the single-argument overload and ignores cameraId.
 */
package com.ixvovo.ucam.compatible;

import android.annotation.SuppressLint;
import android.os.Build;

public class CameraProfile {

    @SuppressLint("NewApi")
    public static int getJpegEncodingQualityParameter(int cameraId, int qualityLevel) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            return android.media.CameraProfile.getJpegEncodingQualityParameter(cameraId, qualityLevel);
        } else {
            return android.media.CameraProfile.getJpegEncodingQualityParameter(qualityLevel);
        }
    }
}
