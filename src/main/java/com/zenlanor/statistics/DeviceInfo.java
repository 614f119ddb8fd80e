package com.zenlanor.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

class DeviceInfo {

	private static final String PREFS = "cyagent";
	private static final String KEY_DEVICE_ID = "device_id";
	// Minutes between uploads of the stored events.
	private static final int UPLOAD_INTERVAL = 1;
	// 0: events are stored and sent by the upload timer.
	private static final int SEND_POLICY_BATCH = 0;

	private final Context mContext;

	DeviceInfo(Context context) {
		mContext = context;
	}

	// The app is known to the server by its package name.
	String getAppId() {
		return mContext.getPackageName();
	}

	// ANDROID_ID, or a random id kept in the agent's preferences where there is none.
	String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID falls through to the stored id.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes at once, so every later call gets this same id.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	int getUploadInterval() {
		return UPLOAD_INTERVAL;
	}

	int getSendPolicy() {
		// The only policy here: events are batched for the timer.
		return SEND_POLICY_BATCH;
	}
}
