package com.ixvovo.ucam.utils;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * What the running platform offers, by API level, and reflective reads of fields that older
 * platforms lack.
 */
public class ApiHelper {
    private static final int SDK = Build.VERSION.SDK_INT;

    public static final boolean AFTER_GINGERBREAD = SDK >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean AFTER_ICS = SDK >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean AFTER_JB = SDK >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * True only on API 14 and 15, unlike AFTER_ICS, which also holds on every later level.
     */
    public static final boolean IS_ICS = SDK == Build.VERSION_CODES.ICE_CREAM_SANDWICH
            || SDK == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    public static final boolean CAN_START_PREVIEW_IN_JPEG_CALLBACK = AFTER_ICS;
    public static final boolean HAS_CAMERA_FOCUS_AREA = AFTER_ICS;
    public static final boolean HAS_CAMERA_METERING_AREA = AFTER_ICS;
    public static final boolean HAS_FACE_DETECTION = AFTER_ICS;
    public static final boolean HAS_GET_CAMERA_DISABLED = AFTER_ICS;
    public static final boolean HAS_CAMERA_HDR = SDK >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean HAS_FINE_RESOLUTION_QUALITY_LEVELS = SDK >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_TIME_LAPSE_RECORDING = SDK >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_VIEW_ROTATION_METHOD = SDK >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * The long field of obj (static when obj is null), or defaultValue when the class lacks it.
     */
    public static long getFieldValueifExists(Class<?> klass, String fieldName, Object obj, long defaultValue) {
        try {
            // getField finds public fields only, including inherited ones. getLong also reads
            // byte, short, char and int fields, widened to long.
            Field f = klass.getField(fieldName);
            return f.getLong(obj);
        } catch (Exception e) {
            // Any failure gives the default: a missing field, a type that does not widen to long,
            // or an instance field with a null obj.
            return defaultValue;
        }
    }

    /**
     * The int field of obj (static when obj is null), or defaultValue when the class lacks it.
     */
    public static int getIntFieldIfExists(Class<?> klass, String fieldName, Object obj, int defaultValue) {
        try {
            // getDeclaredField finds fields declared on klass itself only, not inherited ones.
            // setAccessible lets private fields be read too.
            Field f = klass.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.getInt(obj);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * True on ARMv7 or newer ARM CPUs (NEON is standard from armeabi-v7a builds on).
     */
    public static boolean isARMv7AndNeon() {
        // Call only on API 21 or later, where Build.SUPPORTED_ABIS exists.
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                // Any listed ABI counts, not only the preferred first one.
                if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                    return true;
                }
            }
        }
        return false;
    }
}
