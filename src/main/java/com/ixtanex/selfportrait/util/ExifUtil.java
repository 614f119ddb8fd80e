package com.ixtanex.selfportrait.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil {
    private static final String TAG = "ExifUtil";

    /** Clockwise rotation in degrees written in the EXIF orientation tag of a JPEG; 0 if none. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            // Unreadable EXIF is logged and taken as 0, upright.
            return toDegrees(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException e) {
            Log.w(TAG, "cannot read exif", e);
            return 0;
        }
    }

    /** Clockwise rotation in degrees written in the EXIF orientation tag of a JPEG file. */
    public static int getOrientation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException e) {
            Log.w(TAG, "cannot read exif of " + path, e);
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag counts as normal. Mirrored orientations fall to the default and give 0, so
        // their flip is not applied.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
