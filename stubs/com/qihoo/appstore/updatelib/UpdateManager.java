/*
 * Stand-in for the Qihoo update SDK's UpdateManager (no registry serves it), written from the
 * app's callers. There is no store server: checkUpdate answers later on the main looper with
 * "no update" (the installed version, isNewVersion false) unless a test's own
 * call to setAnswer set another AppInfo. doPatchUpdate downloads nothing: it is recorded.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UpdateManager {
	public interface CheckUpdateListener {
		void onResult(boolean status, Bundle data);
	}

	private static AppInfo sAnswer;
	private static final List<AppInfo> sPatchUpdates = new ArrayList<AppInfo>();

	private UpdateManager() {
	}

	public static boolean isDebug() {
		return false;
	}

	public static void checkUpdate(final Activity activity, final CheckUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppInfo info;
				synchronized (UpdateManager.class) {
					info = sAnswer;
				}
				if (info == null) {
					info = new AppInfo(new JSONObject());
					info.packageName = activity.getPackageName();
					try {
						PackageInfo installed = activity.getPackageManager().getPackageInfo(info.packageName, 0);
						info.versioName = installed.versionName;
						info.versionCode = installed.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						// the installed version stays unknown
					}
				}
				Bundle data = new Bundle();
				data.putParcelable(CheckUpdateService.EXTRA_UPDATE_INFO, info);
				listener.onResult(true, data);
			}
		});
	}

	public static synchronized void doPatchUpdate(Activity activity, AppInfo info) {
		sPatchUpdates.add(info);
	}

	/** Sets what the next checks answer; null gives "no update" again. */
	public static synchronized void setAnswer(AppInfo info) {
		sAnswer = info;
	}

	/** The updates doPatchUpdate was asked for, oldest first. */
	public static synchronized List<AppInfo> getPatchUpdates() {
		return new ArrayList<AppInfo>(sPatchUpdates);
	}
}
