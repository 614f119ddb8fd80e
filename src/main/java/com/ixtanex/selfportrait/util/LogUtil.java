/*
 * Logging helpers that work only when debugging: verbose and error messages go to the Android log,
 * and each tag's start and stop pair logs the elapsed wall-clock time. All of them do nothing
 * unless DEBUG is set, and the static initializer sets DEBUG from whether the app is debuggable.
 */
package com.ixtanex.selfportrait.util;

import android.util.Log;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.utils.ManifestUtil;

import java.util.HashMap;

public class LogUtil {
    
    public static boolean DEBUG = true;
    private static HashMap<String, Long> mMap = null;
    
    static {
        DEBUG = ManifestUtil.isDebuggable(AppConfig.getInstance().appContext);
        if (DEBUG) {
            // The timing map is created only when DEBUG is true here, and the timing methods reach
            // it only behind the same check.
            mMap = new HashMap<String, Long>();
        }
    }
    
    public static void logV(String tag, String msg, Object... format) {
        if (DEBUG) {
            // A call with no extra arguments passes an empty array, not null, so msg still goes
            // through String.format and a literal % in it must be escaped.
            Log.v(tag, format != null ? String.format(msg, format) : msg);
        }
    }
    
    public static void logE(String tag, String msg, Object... format) {
        if (DEBUG) {
            Log.e(tag, format != null ? String.format(msg, format) : msg);
        }
    }
    
    public static void startLogTime(String tag) {
        if (DEBUG) {
            // A second start for a tag that is still running is ignored, so the first start time
            // is kept.
            if (!mMap.containsKey(tag)) {
                long time = System.currentTimeMillis();
                mMap.put(tag, time);
            }
        }
    }
    
    public static void stopLogTime(String tag) {
        if (DEBUG) {
            // A stop with no matching start logs nothing. For example, a start at 1000 ms and a
            // stop at 1250 ms log "tag cost 250ms", and the tag can then be timed again.
            if (mMap.containsKey(tag)) {
                long time = System.currentTimeMillis();
                long t = mMap.get(tag);
                mMap.remove(tag);
                Log.v("Performance", tag + " cost " + (time - t) + "ms");
            }
        }
    }
    
}
