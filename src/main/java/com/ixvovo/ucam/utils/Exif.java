package com.ixvovo.ucam.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * EXIF reading on JPEG bytes.
 */
public class Exif {
    private static final String TAG = "Exif";

    /** Degrees of an EXIF orientation value; 0 for normal, flipped or unknown values. */
    static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) the JPEG's EXIF orientation asks for;
     * 0 for null, empty or EXIF-less data.
     */
    public static int getOrientation(byte[] jpeg) {
        // Checked first so ExifInterface is never built on no data.
        if (jpeg == null || jpeg.length == 0) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing orientation tag reads as ORIENTATION_NORMAL, which maps to 0.
            return toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read exif", e);
            return 0;
        }
    }
}
