/*
 * Thin wrappers over android.util.Log; error passes messages through as given, while debug builds
 * its message with format, which only applies String.format when arguments follow.
 */
package com.ixvovo.ucam.utils;

import android.util.Log;

/**
 * Log helpers. debug takes a String.format pattern when arguments follow it.
 */
public class LogUtils {

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            // A pattern that doesn't match its arguments is logged raw instead of throwing.
            return format;
        }
    }
}
