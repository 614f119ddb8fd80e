/*
 * Reacts to package-added broadcasts by finding which APKs in the download folder belong to the
 * new package, then reports the install for the matching DownloadBean and shows a toast. Matching
 * takes two steps. First, each archive's package name is checked against the broadcast data. Then
 * that file's absolute path is checked against each bean's recorded path. Every other package
 * action it receives is only logged.
 */
package com.ixvovo.ucam.launchAds.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ixvovo.ucam.launchAds.download.ApkDownloader;
import com.ixvovo.ucam.launchAds.download.DownloadBean;
import com.ixvovo.ucam.launchAds.download.IApkListener;

import java.io.File;
import java.util.Iterator;

public class InstalledReceiver extends BroadcastReceiver {
	private IApkListener mApkListener;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("InstalledReceiver", "install apk:" + intent.getAction());
		// The data string has the form "package:<name>", so containment is tested rather than
		// equality. For example, "package:com.example.app" contains "com.example.app".
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageNameData = intent.getDataString();
			PackageManager pm = context.getPackageManager();
			File file = ApkDownloader.getDiskCacheDir(context, "apks");
			File[] apks = file.listFiles();
			// listFiles returns null when the folder is missing or unreadable, so the broadcast is
			// ignored.
			if (apks == null)
				return;
			File apk;
			for (int i = 0; i < apks.length; i++) {
				apk = apks[i];
				// Reads the package name from each file on disk. Files that are not valid APKs
				// give null and are skipped.
				PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				if (info != null) {
					String pkgName = info.packageName;
					if (packageNameData.contains(pkgName)) {
						callCallBack(pkgName, apk);
						Toast.makeText(context, "Installed completed:" + apk.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Paths are compared ignoring case, and only the first matching bean is handled. The bean is
	 * removed only when a listener is set, so without a listener it stays in BEANS.
	 */
	private void callCallBack(String packageNameData, File apk) {
		Iterator<DownloadBean> iterator = ApkDownloader.BEANS.iterator();
		while (iterator.hasNext()) {
			DownloadBean bean = iterator.next();
			if (apk == null || !apk.getAbsolutePath().equalsIgnoreCase(bean.mLocalPath)) {
				continue;
			}
			if (mApkListener != null) {
				mApkListener.onInstalledCompleted(packageNameData, bean.mTag);
				iterator.remove();
			}
			break;
		}
	}

	public void setApkListener(IApkListener listener) {
		this.mApkListener = listener;
	}
}
