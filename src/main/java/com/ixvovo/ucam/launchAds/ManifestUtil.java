package com.ixvovo.ucam.launchAds;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device facts the launch ad request sends; "" where the device gives nothing.
 */
public class ManifestUtil extends com.ixvovo.ucam.utils.ManifestUtil {

	public static String getDeviceId(Context c) {
		return orEmpty(Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getLocalMacAddress(Context c) {
		WifiManager wifi = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return orEmpty(info == null ? null : info.getMacAddress());
	}

	@SuppressWarnings("deprecation")
	public static String getIMei(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return orEmpty(tm == null ? null : tm.getDeviceId());
		} catch (SecurityException e) {
			// Newer systems give the IMEI to no ordinary app.
			return "";
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
