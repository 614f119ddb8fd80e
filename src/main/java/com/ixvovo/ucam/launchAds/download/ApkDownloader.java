/*
 * Queues APK downloads through the system DownloadManager into an app cache folder and records
 * each one so later broadcasts can be matched back to the caller. The constructor registers two
 * receivers on the application context, one for download completion and one for package events,
 * and setListener hands the same listener to both. Each startDownload adds a DownloadBean holding
 * the download id, expected local path and caller tag to the shared static BEANS list. The
 * receivers read that list, and the install receiver removes entries from it.
 */
package com.ixvovo.ucam.launchAds.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixvovo.ucam.launchAds.download.receiver.DownloadCompletedReceiver;
import com.ixvovo.ucam.launchAds.download.receiver.InstalledReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloader {
	public static final String TAG = "ApkDownloader";
	private static final String MSG = "%s is downloading";
	/**
	 * Shared by every instance and both receivers. DownloadCompletedReceiver finds path and tag
	 * here by download id. InstalledReceiver finds them by file path and removes the entry after
	 * reporting an install to a listener.
	 */
	public static List<DownloadBean> BEANS = new ArrayList<DownloadBean>();
	/**
	 * InstalledReceiver scans a folder named with the same literal "apks", so the two values must
	 * stay equal.
	 */
	private static final String DIR_APKS = "apks";
	private DownloadCompletedReceiver mDownloadCompletedReceiver;
	private InstalledReceiver mInstalledReceiver;
	private DownloadManager mDownloadManager;

	public ApkDownloader(Context context) {
		if (context == null) {
			// Thrown before any receiver is registered, so a failed construction leaves nothing
			// registered.
			throw new IllegalArgumentException("Context is null while get ApkDownloader instance");
		}
		// The receivers are registered on the application context rather than the caller's
		// context, so they are not tied to an activity.
		Context appContext = context.getApplicationContext();
		mDownloadCompletedReceiver = new DownloadCompletedReceiver();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		appContext.registerReceiver(mDownloadCompletedReceiver, intentFilter);
		mInstalledReceiver = new InstalledReceiver();
		IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter2.addAction(Intent.ACTION_INSTALL_PACKAGE);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_RESTARTED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_VERIFIED);
		// Package broadcasts carry a "package:" data URI, and an IntentFilter with actions but no
		// data scheme would not match them.
		intentFilter2.addDataScheme("package");
		appContext.registerReceiver(mInstalledReceiver, intentFilter2);
		mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * The folder comes from getDiskCacheDir, and the recorded path is folder + "/" + fileName. For
	 * example, ".../cache/apks" and "a.apk" give ".../cache/apks/a.apk". InstalledReceiver later
	 * compares this path with the absolute paths of the files it scans.
	 */
	public long startDownload(Context context, String url, String fileName, Object tag, String title) {
		File fileFolder = getDiskCacheDir(context, DIR_APKS);
		Log.d(TAG, fileFolder.getAbsolutePath());
		long downloadId = startDownload(url, fileFolder.getAbsolutePath(), fileName, title);

		DownloadBean downloadBean = new DownloadBean();
		downloadBean.mId = downloadId;
		downloadBean.mLocalPath = fileFolder + "/" + fileName;
		downloadBean.mTag = tag;

		BEANS.add(downloadBean);
		return downloadId;
	}

	/**
	 * Replaces any earlier listener on both receivers. With null, downloads and installs still
	 * run, but no callbacks fire and InstalledReceiver never removes entries from BEANS.
	 */
	public void setListener(IApkListener listener) {
		mDownloadCompletedReceiver.setApkListener(listener);
		mInstalledReceiver.setApkListener(listener);
	}

	@SuppressLint("NewApi")
	private long startDownload(String downloadUrl, String downloadPath, String fileName, String title) {
		File file = new File(downloadPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File apkFile = new File(file, fileName);
		Uri destination = Uri.fromFile(apkFile);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		// Asks the server for uncompressed bytes so the saved file is the raw APK.
		request.addRequestHeader("Accept-Encoding", "identity");
		request.setDestinationUri(destination);
		// A null or empty title falls back to a fixed default title.
		if(!TextUtils.isEmpty(title)){
			request.setTitle(title);
		} else {
			request.setTitle("\u6434\u65c2\u6564\u6d93\u5b2d\u6d47");
		}
		// For example, fileName "a.apk" gives the description "a.apk is downloading".
		request.setDescription(String.format(MSG, fileName));
		// The notification stays visible while downloading and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		long downloadId = mDownloadManager.enqueue(request);
		return downloadId;
	}

	/**
	 * Uses the external cache when external storage is mounted, otherwise the internal cache, and
	 * appends uniqueName. It does not create the folder. Both startDownload and InstalledReceiver
	 * resolve the folder through this method.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (externalStorageAvailable) {
			File file = context.getExternalCacheDir();
			return new File(file, uniqueName);
		} else {
			cachePath = context.getCacheDir().getPath();
			return new File(cachePath + File.separator + uniqueName);
		}
	}
}
