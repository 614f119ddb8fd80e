/*
 * Reports whether the Wi-Fi network is currently in the connected state.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static boolean checkNetworkStatus(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is queried, so a connection over mobile data still returns false.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = info.getState();
		if (state == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

}
