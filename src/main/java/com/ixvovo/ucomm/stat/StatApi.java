/*
 * Records usage events and keeps a downloaded key-value configuration. Event calls go straight to
 * CYAgent, and onResume remembers the last resumed activity so that onEvent, given only a Context,
 * still has an activity to record against. updateOnlineConfig fetches a JSON object on a
 * background thread, replaces the stored preference file with its keys as strings, and then hands
 * the object to the registered listener on the main thread. getParam reads that stored copy, so
 * values survive restarts and read as empty until the first successful fetch.
 */
package com.ixvovo.ucomm.stat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvovo.ucam.net.HostSetting;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.zenlanor.statistics.CYAgent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's statistics and online config. Events go to CYAgent; the online params come from the
 * config server, are kept in preferences for getParam and are handed to the one listener set.
 */
public class StatApi {

	private static final String TAG = "StatApi";

	// Names of the online params.
	public static final String YOUDAD = "YOUDAD";
	public static final String LOVEANDPEACE = "LOVEANDPEACE";
	public static final String ADNATIVE = "ADNATIVE";
	public static final String SHOWLIKEAPP = "SHOWLIKEAPP";
	public static final String SHOWNEWS = "SHOWNEWS";
	public static final String LOADBGRES = "LOADBGRES";

	private static final String CONFIG_URL = "http://stats-host.example/stat/online_config.json";
	private static final String PREFS_ONLINE_CONFIG = "stat_online_config";

	// The activity last resumed; events raised outside an activity are recorded against it.
	public static Activity CY_activity;

	private static UmengOnlineConfigureListener sOnlineConfigureListener;

	public static void init(Context context) {
		// Debug mode follows the manifest's debuggable flag, so release builds run CYAgent without
		// it.
		CYAgent.DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void CY_launchApp(Context context) {
		CYAgent.launchApp(context);
	}

	public static void onResume(Activity activity) {
		// Stored before the call is passed on so that later context-only events can use this
		// activity; onPause does not clear it, so it keeps pointing at the last resumed activity.
		CY_activity = activity;
		CYAgent.onResume(activity);
	}

	public static void onPause(Activity activity) {
		CYAgent.onPause(activity);
	}

	public static void CY_onEvent(Activity activity, String label) {
		CYAgent.onEvent(activity, label);
	}

	public static void CY_onEvent(Activity activity, String label, Map<String, String> value) {
		CYAgent.onEvent(activity, label, value);
	}

	// An event with one label.
	public static void onEvent(Context context, String id, String label) {
		// An activity passed as the context is used directly; any other context falls back to
		// CY_activity, and if no activity has resumed yet the event is only logged, not recorded.
		Activity activity = context instanceof Activity ? (Activity) context : CY_activity;
		if (activity != null) {
			CYAgent.onEvent(activity, id, Collections.singletonMap("label", label));
		} else {
			Log.d(TAG, "event " + id + " " + label);
		}
	}

	public static void downloadResource(Context context, String type, String resourceId) {
		// The event id is built from the type, e.g. type "filter" and id "12" become event
		// "download_filter" with label "12".
		onEvent(context, "download_" + type, resourceId);
	}

	// Fetches the params in the background; the listener gets them on the main thread.
	public static void updateOnlineConfig(Context context) {
		// The application context is captured so the background thread does not hold on to the
		// calling activity.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					// The URL is passed through HostSetting.url before the request. The body must
					// parse as a JSON object; a network, HTTP or parse failure goes to the catch
					// before any preference is touched.
					final JSONObject params = new JSONObject(get(HostSetting.url(CONFIG_URL)));
					SharedPreferences.Editor editor = appContext
							.getSharedPreferences(PREFS_ONLINE_CONFIG, Context.MODE_PRIVATE).edit().clear();
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						// optString stores every value as text, so a number 1 is saved as "1" and
						// a nested object as its JSON text.
						editor.putString(key, params.optString(key));
					}
					// commit writes synchronously, which is acceptable off the main thread, and it
					// finishes before the listener is posted, so getParam inside the listener
					// already sees the new values.
					editor.commit();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The field is read once into a local, so the null check and the call
							// see the same listener even if it is replaced in between.
							UmengOnlineConfigureListener listener = sOnlineConfigureListener;
							if (listener != null) {
								listener.onDataReceived(params);
							}
						}
					});
				} catch (Exception e) {
					// A failed update is only logged: the stored values stay as they were and the
					// listener is not called.
					Log.d(TAG, "online config not updated: " + e);
				}
			}
		}.start();
	}

	// The param last received, or "" when there is none.
	public static String getParam(Context context, String key) {
		// Returns "" for an unknown key, and for every key before the first successful fetch.
		return context.getSharedPreferences(PREFS_ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		// Only one listener is held; a new one replaces the previous, and null stops delivery.
		sOnlineConfigureListener = listener;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 becomes an exception, so updateOnlineConfig keeps its old
			// values.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the body in 4 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			// The connection is released in finally, on success and on every thrown error.
			conn.disconnect();
		}
	}
}
