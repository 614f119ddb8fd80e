/*
 * Stand-in for the Baidu auto-update SDK's entry class (no registry serves it), written from the
 * app's callers. There is no update server: cpUpdateCheck answers later on the main looper with
 * "no update" (two nulls) unless a test's own call to setAnswer set another answer. Downloads and
 * installs fetch and install nothing: they are recorded.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BDAutoUpdateSDK {
	private static AppUpdateInfo sInfo;
	private static AppUpdateInfoForInstall sInfoForInstall;
	private static final List<AppUpdateInfo> sDownloads = new ArrayList<AppUpdateInfo>();
	private static final List<String> sInstalls = new ArrayList<String>();

	private BDAutoUpdateSDK() {
	}

	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppUpdateInfo info;
				AppUpdateInfoForInstall infoForInstall;
				synchronized (BDAutoUpdateSDK.class) {
					info = sInfo;
					infoForInstall = sInfoForInstall;
				}
				callback.onCheckUpdateCallback(info, infoForInstall);
			}
		});
	}

	public static synchronized void cpUpdateDownload(Context context, AppUpdateInfo info,
			CPUpdateDownloadCallback callback) {
		sDownloads.add(info);
	}

	public static synchronized void cpUpdateInstall(Context context, String apkPath) {
		sInstalls.add(apkPath);
	}

	/** Sets what the next checks answer; two nulls mean "no update". */
	public static synchronized void setAnswer(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
		sInfo = info;
		sInfoForInstall = infoForInstall;
	}

	/** The updates cpUpdateDownload was asked to download, oldest first. */
	public static synchronized List<AppUpdateInfo> getDownloads() {
		return new ArrayList<AppUpdateInfo>(sDownloads);
	}

	/** The package paths cpUpdateInstall was asked to install, oldest first. */
	public static synchronized List<String> getInstalls() {
		return new ArrayList<String>(sInstalls);
	}
}
