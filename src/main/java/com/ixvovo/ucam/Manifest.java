/*
 * Declares two permission name strings as constants in a nested permission class, so code can
 * refer to them by field.
 */
package com.ixvovo.ucam;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String MIPUSH_RECEIVE = "com.ixvovo.ucam.permission.MIPUSH_RECEIVE";
    }
}
