/*
 * Lazily creates one shared SoundUtil; the synchronized getInstance keeps concurrent first calls
 * from making two.
 */
package com.ixtanex.selfportrait.util;

public class SoundUtil {

    private static SoundUtil sInstance;

    private SoundUtil() {
    }

    public static synchronized SoundUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SoundUtil();
        }
        return sInstance;
    }
}
