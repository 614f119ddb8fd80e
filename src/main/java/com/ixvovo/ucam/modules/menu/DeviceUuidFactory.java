/*
 * Produces an id that stays the same across app runs. The first run derives a name-based UUID from
 * ANDROID_ID, or a random UUID when that is null or empty, and stores it in preferences; later
 * runs read it back. getMD5Id hashes that stored id.
 */
package com.ixvovo.ucam.modules.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/** A stable id for this device: ANDROID_ID, else a random UUID kept in the app's preferences. */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final String mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // Only the first run reaches here; once stored, the id no longer depends on ANDROID_ID.
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            id = androidId != null && androidId.length() > 0
                    ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString()
                    : UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before construction returns.
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        mUuid = id;
    }

    /** The id as 32 lower-case hex digits of its MD5. */
    public String getMD5Id() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(mUuid.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0–255, so -1 prints as ff, always two digits
                // per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the plain UUID string is returned instead.
            return mUuid;
        }
    }
}
