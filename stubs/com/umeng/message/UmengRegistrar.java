/*
 * Stand-in for the Umeng push SDK's UmengRegistrar (no registry serves it), written from the
 * app's callers: the registration id PushAgent gave this device, "" before the first enable().
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return context.getApplicationContext().getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_REGISTRATION_ID, "");
	}
}
