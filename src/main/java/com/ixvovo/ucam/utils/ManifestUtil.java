/*
 * Reads facts about the running app's own package through the Context: the debuggable flag, the
 * version code and name from PackageInfo, and manifest meta-data from ApplicationInfo. A lookup
 * that fails with NameNotFoundException falls back to 0, null or the caller's default instead of
 * throwing.
 */
package com.ixvovo.ucam.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
    /**
     * Whether debug or not.
     */
    public static boolean isDebuggable(Context c) {
        // Tests a single bit of the flags mask, so other flags set alongside it do not change the
        // result.
        return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    
    /**
     * Get the version code of current apk.
     */
    public static int getVersionCode(Context c) {
        int versionCode = 0;
        PackageManager packageManager = c.getPackageManager();
        PackageInfo packInfo;
        try {
            // Flags of 0 fetch only the basic PackageInfo, which is enough for the version fields.
            packInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    public static String getVersionName(Context c) {
        String versionName = null;
        PackageManager packageManager = c.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static String getMetaDataValue(Context c, String name, String def) {
        String value = getMetaDataValue(c, name);
        // A missing key or an absent meta-data bundle yields def; any present value wins over def.
        return (value == null) ? def : value;
    }
    
    private static String getMetaDataValue(Context c, String name) {
        Object value = null;
        PackageManager packageManager = c.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // GET_META_DATA is required; without it the metaData bundle is not filled in.
            applicationInfo = packageManager.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // Meta-data values may be ints, booleans or floats, so toString turns them into text; for
        // example, an integer 5 becomes "5".
        return (value == null) ? null: value.toString();
    }
}
