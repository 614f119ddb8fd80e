package com.ixvovo.ucam.launchAds;

import android.util.Log;

import com.ixtanex.selfportrait.util.Util;

import java.io.Closeable;

/**
 * HTTP for the launch ad: its notice and click GETs.
 */
public class HttpUtil {
	private static final String TAG = "launchAds";

	/** The body of a GET, or null when it fails; logTag says which notice it is. */
	public static String doGet(String url, String logTag) {
		String body = com.ixvovo.ucam.ads.utils.HttpUtil.get(url);
		Log.d(TAG, logTag + ": " + url + (body == null ? " failed" : " done"));
		return body;
	}

	public static void closeSilently(Closeable c) {
		Util.closeSilently(c);
	}
}
