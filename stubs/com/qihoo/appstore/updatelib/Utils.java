/*
 * Stand-in for the Qihoo update SDK's Utils (no registry serves it), written from the app's
 * callers and the SDK files kept in this package. There is no store server here, so the check URL
 * and the store download URL are null (a check finds no update, a store download fails); files go
 * under the app's own folders, and installing or opening the store starts the matching intent.
 */
package com.qihoo.appstore.updatelib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class Utils {
	private Utils() {
	}

	public static void startAppStoreToUpdate(Context context, String packageName, boolean isDownAfterTips) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no store app on this device
		}
	}

	public static String getCheckUpdateUrl(Context context, String packageName, String channel) {
		return null;
	}

	public static String getAppStoreDownloadUrl(Context context) {
		return null;
	}

	public static String getUpdateTempFile(Context context, String url) {
		return new File(context.getCacheDir(), "update-" + Integer.toHexString(String.valueOf(url).hashCode()) + ".tmp")
				.getPath();
	}

	public static String getUpdateFile(Context context, String url, String packageName) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, packageName + ".apk").getPath();
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			// no installer, or file URIs refused
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
