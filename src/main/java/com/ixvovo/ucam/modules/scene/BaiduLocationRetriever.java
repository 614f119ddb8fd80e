/*
 * Does all its work from the constructor. A new thread picks the newest last known location, asks
 * the geocoder and then the place search, and posts both outcomes to the main looper in one
 * runnable. Each request fails on its own, so one result can arrive while the other is null. No
 * location updates are requested, so without a cached fix both callbacks report failure.
 */
package com.ixvovo.ucam.modules.scene;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucam.net.HostSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the places to eat near the device's last known location through the Baidu place search,
 * and its country through the Baidu geocoder, on a background thread. The listener hears on the
 * main thread: first onResultCountry, then onResultRestaurants, each with state 1 on success and
 * 0 on failure (no location, no answer).
 */
public class BaiduLocationRetriever {

	/**
	 * Each URL ends with a parameter to which the caller appends a value; the full URL is passed
	 * through HostSetting.url before it is opened.
	 */
	private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder/v2/?output=json&pois=0&location=";
	private static final String PLACE_URL = "http://api.map.baidu.com/place/v2/search?output=json&scope=2&page_size=20&radius=2000&query=";
	/**
	 * URL-encoded as UTF-8 before it is appended.
	 */
	private static final String PLACE_QUERY = "美食";
	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;
	private final LocationRetriever.onBaiDuLocalion mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BaiduLocationRetriever(Context context, LocationRetriever.onBaiDuLocalion listener) {
		mContext = context;
		mListener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				retrieve();
			}
		}, "BaiduLocationRetriever").start();
	}

	private void retrieve() {
		Location location = lastKnownLocation();
		String country = null;
		List<RestaurantsBean> restaurants = null;
		if (location != null) {
			// Latitude first, then longitude; the same string is used for both requests.
			String latLng = location.getLatitude() + "," + location.getLongitude();
			try {
				JSONObject jo = new JSONObject(get(GEOCODER_URL + latLng));
				// Only status 0 counts as an answer; a missing status reads as -1 and leaves the
				// country null.
				if (jo.optInt("status", -1) == 0) {
					country = jo.getJSONObject("result").getJSONObject("addressComponent").optString("country");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject jo = new JSONObject(get(PLACE_URL + URLEncoder.encode(PLACE_QUERY, "UTF-8")
						+ "&location=" + latLng));
				if (jo.optInt("status", -1) == 0) {
					JSONArray results = jo.getJSONArray("results");
					// The list is created only on status 0, so a successful search with no places
					// reports state 1 with an empty list.
					restaurants = new ArrayList<RestaurantsBean>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject place = results.getJSONObject(i);
						JSONObject detail = place.optJSONObject("detail_info");
						// A place without detail_info shows as "0m". A missing name throws and
						// leaves the places read so far in the list, which is still reported with
						// state 1.
						restaurants.add(new RestaurantsBean(place.getString("name"),
								(detail != null ? detail.optInt("distance") : 0) + "m"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final String resultCountry = country;
		final List<RestaurantsBean> resultRestaurants = restaurants;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onResultCountry(resultCountry != null ? 1 : 0, resultCountry);
				mListener.onResultRestaurants(resultRestaurants != null ? 1 : 0, resultRestaurants);
			}
		});
	}

	/** The newest last known location of the providers the app may read, or null. */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// On equal times the earlier provider in PROVIDERS order is kept, so GPS wins.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (Exception e) {
				// provider absent or not permitted
			}
		}
		return best;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the stream; the body is then decoded as
			// UTF-8.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs even when reading fails; the exception still propagates to retrieve, which logs
			// it.
			conn.disconnect();
		}
	}
}
