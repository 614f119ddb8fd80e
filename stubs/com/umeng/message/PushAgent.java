/*
 * Stand-in for the Umeng push SDK's PushAgent (no registry serves it), written from the app's
 * callers. No push server is reached: enable() and disable() keep the state in the app's
 * preferences, and the first enable() gives the device a registration id (see UmengRegistrar).
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
	static final String PREFS = "umeng_push_stand_in";
	static final String KEY_ENABLED = "enabled";
	static final String KEY_REGISTRATION_ID = "registration_id";

	private final SharedPreferences mPrefs;

	private PushAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The state lives in the preferences, so every instance sees the same one. */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void enable() {
		SharedPreferences.Editor editor = mPrefs.edit().putBoolean(KEY_ENABLED, true);
		if (!mPrefs.contains(KEY_REGISTRATION_ID)) {
			editor.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
		}
		editor.commit();
	}

	public void disable() {
		mPrefs.edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public boolean isEnabled() {
		return mPrefs.getBoolean(KEY_ENABLED, false);
	}
}
