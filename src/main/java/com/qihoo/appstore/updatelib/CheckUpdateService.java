/*
 * Runs update work for the app as a background service that handles three intent actions: check
 * for an update, download a package, and open the app store for a package. The static helpers
 * build intents and call startService, and onHandleIntent routes each intent by its action. An
 * update check fetches JSON over HTTP and parses it into an AppInfo. It may then show a dialog
 * activity or a notification, and it reports to an optional ResultReceiver with code -1 for
 * success or 2 for failure. A download writes to a temp file, renames it to the destination and
 * can install the package, in some modes waiting for the install. The sIsDownloading flag is set
 * while a download runs, and update checks are dropped until it clears.
 */
package com.qihoo.appstore.updatelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The package name travels as a "package:<name>" data URI and is read back with
 * getEncodedSchemeSpecificPart, so "package:com.example.app" yields "com.example.app".
 */
public class CheckUpdateService extends MultiIntentService {
	/**
	 * This key is package-private because the dialog fragment and the dialog activity intent read
	 * the AppInfo under the same name.
	 */
	static final String EXTRA_UPDATE_INFO = "UpdateInfo";

	private static final String TAG = "CheckUpdateService";
	private static final String ACTION_CHECKUPDATE = "com.qihoo.checkupdate.sdk.ACTION_CHECKUPDATE";
	private static final String ACTION_DOWNLOAD = "com.qihoo.checkupdate.sdk.ACTION_DOWNLOAD";
	private static final String ACTION_START_APPSTORE = "com.qihoo.checkupdate.sdk.ACTION_START_APPSTORE";

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_FILE = "file";
	private static final String EXTRA_CHANNEL = "channel";
	private static final String EXTRA_NOTIFICATION = "notification";
	private static final String EXTRA_RESULT_RECEIVER = "ResultReceiver";
	private static final String EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION = "autoShowDialogOrNotification";
	private static final String EXTRA_INSTALL = "Install";
	private static final String EXTRA_INSTALL_AND_WAIT = "InstallAndWait";

	private static final String EXTRA_AUTO_DOWNLOAD = "AutoDownload";

	private static final String EXTRA_INSTALL_AND_OPEN_DETAIL = "InstallAndOpenDetail";

	/**
	 * The flag belongs to this service instance. doDownload sets it at the start and clears it on
	 * every exit path, and the two install-and-wait modes clear it before their long wait.
	 */
	private AtomicBoolean sIsDownloading = new AtomicBoolean(false);

	public CheckUpdateService() {
		super(CheckUpdateService.class.getSimpleName());
	}

	public CheckUpdateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_START_APPSTORE.equals(action)) {
			doStartAppStore(intent);
		} else if (ACTION_DOWNLOAD.equals(action)) {
			doDownload(intent);
		} else if (ACTION_CHECKUPDATE.equals(action)) {
			// A check dropped here sends nothing to its ResultReceiver, so a caller waiting for a
			// reply gets none.
			if (!sIsDownloading.get()) {
				doCheckupdate(intent);
			} else {
				if (UpdateManager.isDebug()) {
					Log.d(TAG, "onStart doCheckupdate downloading. skip");
				}
			}
		} else {
			if (UpdateManager.isDebug()) {
				Log.d(TAG, "onStart intent=" + intent.toUri(0) + ",fail,no action...");
			}
		}
	}

	/**
	 * 启动下载服务
	 * 
	 * @param installAfterDownload
	 *            1 install, 2 install and wait, 3 install and open detail
	 * @param resultReceiver
	 *            when download complete,you can get result by resultReceiver
	 */
	static void startDownload(Context context, String downloadUrl,
			String destFilepath, String title, int installAfterDownload,
			ResultReceiver resultReceiver, String detailPackageName) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra(EXTRA_URL, downloadUrl);
		intent.putExtra(EXTRA_FILE, destFilepath);
		intent.putExtra("title", title);
		// At most one of the three boolean extras is set. Any other value, such as 0, sets none,
		// so doDownload only downloads and reports -1.
		if(installAfterDownload == 1){
		    intent.putExtra(EXTRA_INSTALL, true);
        } else if (installAfterDownload == 2) {
            intent.putExtra(EXTRA_INSTALL_AND_WAIT, true);
        } else if (installAfterDownload == 3) {
            intent.putExtra(EXTRA_INSTALL_AND_OPEN_DETAIL, true);
        }
		// The detail package name is read only by the install-and-open-detail mode.
		if(!TextUtils.isEmpty(detailPackageName)){
		    intent.putExtra("DetailPackageName", detailPackageName);
		}
		// The receiver is put even when it is null. doDownload checks for null before sending.
		intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		context.startService(intent);
	}

	/**
	 * 启动更新检测服务
	 * 
	 * @param resultReceiver
	 *            when check complete,you can get result use it.
	 * @param autoShowDialogOrNotification
	 *            if this param is true,sdk will auto show dialog or
	 *            notification,and the params "showNotification" is false,then
	 *            will show dialog.
	 */
	static void checkUpdate(Context context, String packageName,
			String channel, boolean showNotification,
			ResultReceiver resultReceiver, boolean autoShowDialogOrNotification) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_CHECKUPDATE);
		intent.setData(Uri.parse("package:" + packageName));
		intent.putExtra(EXTRA_CHANNEL, channel);
		intent.putExtra(EXTRA_NOTIFICATION, showNotification);
		intent.putExtra(EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION,
				autoShowDialogOrNotification);
		if (resultReceiver != null) {
			intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		}
		context.startService(intent);
	}

	static void startAppStoreToUpdate(Context context, String packageName,
			boolean isDownAfterTips) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_START_APPSTORE);
		intent.setData(Uri.parse("package:" + packageName));
		// When this extra is absent, doStartAppStore defaults it to true.
		intent.putExtra(EXTRA_AUTO_DOWNLOAD, isDownAfterTips);
		context.startService(intent);
	}

	/**
	 * Any exception here is swallowed, and it is logged only in debug mode.
	 */
	private void doStartAppStore(Intent intent) {
		try {
			String packageName = null;
			Uri uri = intent.getData();
			if (uri != null) {
				packageName = uri.getEncodedSchemeSpecificPart();// 包名
			}
			if (!TextUtils.isEmpty(packageName)) {
				// 默认为true
				boolean isDownAfterTips = intent.getBooleanExtra(
						EXTRA_AUTO_DOWNLOAD, true);
				Utils.startAppStoreToUpdate(this, packageName, isDownAfterTips);
			} else {
				if (UpdateManager.isDebug()) {
					Log.e(TAG, "doStartAppStore packagename is null");
				}
			}
		} catch (Exception e) {
			if (UpdateManager.isDebug()) {
				Log.e(TAG, "doStartAppStore", e);
			}
		}
	}

	/**
	 * The method is synchronized on the service instance. resultCode starts at 2 and becomes -1
	 * only after a non-empty response is parsed. The finally block reports even after the early
	 * returns for a missing package or channel.
	 */
	private synchronized void doCheckupdate(Intent intent) {
		ResultReceiver resultReceiver = null;
		if (intent != null) {
			resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		}
		int resultCode = 2;
		Bundle resultData = new Bundle();
		try {
			String packageName = null;
			Uri uri = intent.getData();
			if (uri != null) {
				packageName = uri.getEncodedSchemeSpecificPart();
			}
			boolean showNotification = intent.getBooleanExtra(
					EXTRA_NOTIFICATION, false);
			String channel = intent.getStringExtra(EXTRA_CHANNEL);
			// When the extra is absent, the automatic dialog or notification defaults to on.
			boolean autoShowDialogOrNotification = intent.getBooleanExtra(
					EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION, true);
			if (TextUtils.isEmpty(packageName)) {
				if (UpdateManager.isDebug()) {
					Log.w(TAG, "doCheckupdate packageName is null,return");
				}
				resultData.putString("error_msg",
						"doCheckupdate packageName is null,return");
				return;
			}
			if (TextUtils.isEmpty(channel)) {
				if (UpdateManager.isDebug()) {
					Log.w(TAG, "doCheckupdate channel is null,return");
				}
				resultData.putString("error_msg",
						"channel is null,return");
				return;
			}
			// An empty or null HTTP response leaves resultCode at 2 and gives the error message
			// "HTTP response is null".
			String url = Utils.getCheckUpdateUrl(this, packageName, channel);
			String response = HttpHelper.get(this, url);
			if (!TextUtils.isEmpty(response)) {
				JSONObject apps = new JSONObject(response);
				AppInfo info = new AppInfo(apps);
				info.packageName = packageName;
				resultData.putParcelable(EXTRA_UPDATE_INFO, info);
				// UI is shown only for a new version with auto-show on. showNotification false
				// starts the dialog activity with FLAG_ACTIVITY_NEW_TASK, which a start from a
				// service context needs. true posts a notification instead.
				if (info.isNewVersion && autoShowDialogOrNotification) {
					if (!showNotification) {
						// show Dialog
						Intent dialogIntent = new Intent(this,
								CheckUpdateAcitivty.class);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra(EXTRA_UPDATE_INFO, info);
						startActivity(dialogIntent);
					} else {
						NotificationHelper.notifyNewUpdate(this, info);
					}
				}
				// Success means the response was parsed, even when there is no new version. The
				// caller must read isNewVersion from the AppInfo under EXTRA_UPDATE_INFO.
				resultCode = -1;
			} else {
				if (UpdateManager.isDebug()) {
					Log.e(TAG, "doCheckupdate HTTP response is null");
				}
				resultData.putString("error_msg",
						"HTTP response is null");
			}
		} catch (Throwable e) {
			if (UpdateManager.isDebug()) {
				Log.e(TAG, "doCheckupdate", e);
			}
			// Catching Throwable also covers JSON parse errors. error_msg and ExceptionStackTrace
			// both hold the full stack trace, and the class name goes under "Exception", whereas
			// doDownload uses "ExceptionClassName".
			resultCode = 2;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			resultData.putString("error_msg", sw.toString());
			resultData.putString("Exception", e.getClass()
					.getName());
			resultData.putString("ExceptionStackTrace",
					sw.toString());
		} finally {
			// The result is sent exactly once, on every path, including the early returns.
			if (resultReceiver != null) {
				resultReceiver.send(resultCode, resultData);
			}
		}
	}

	private void doDownload(Intent intent) {
		sIsDownloading.set(true);
		int resultCode = 2;
		Bundle resultData = new Bundle();
		String filepath = intent.getStringExtra(EXTRA_FILE);
		ResultReceiver resultReceiver = intent
				.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		// An empty path fails at once with code 2 and clears the flag. No notification is posted.
		if (TextUtils.isEmpty(filepath)) {
			resultData.putString("error_msg", "File path is null");
			if (resultReceiver != null) {
				resultReceiver.send(resultCode, resultData);
			}
			sIsDownloading.set(false);
		} else {
			File temp = null;
			File file = new File(filepath);
			String url = intent.getStringExtra(EXTRA_URL);
			try {
				// A progress notification at 0 of 0 appears before any network work.
				NotificationHelper.notifyDownloadProgress(this,
						intent.getStringExtra("title"), 0, 0);
				String tempFilePath;
				// For the app-store download URL, the redirect is resolved only to name the temp
				// file after the real address. The download itself still requests the original
				// url.
				if (!TextUtils.isEmpty(url)
						&& url.equals(Utils.getAppStoreDownloadUrl(this))) {
					String realUrl = HttpHelper.getReslUrl(this, url);// 获得重定向真实地址
					tempFilePath = Utils.getUpdateTempFile(this, realUrl);
				} else {
					tempFilePath = Utils.getUpdateTempFile(this, url);
				}
				temp = new File(tempFilePath);
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				// 下载更新包
				if (file.exists()) {
					// A stale destination is removed so that the file.exists() check after the
					// rename cannot mistake an old copy for the new download.
					file.delete();
				}
				String saveFile = HttpHelper.get(this, url, temp,
						new HttpHelper.ProgressListener() {
							// The field starts at -1, so the first progress callback always posts
							// a notification.
							private int mLastProgress = -1;

							@Override
							public void onProgressBegin() {
								// do nothing
							}

							@Override
							public void onProgressChanged(long current,
									long total) {
								// Progress is an integer percent, and the notification is
								// refreshed only when it changes. For example, 512 of 2048 bytes
								// gives 25, and later callbacks still at 25 post nothing.
								int per = (int) ((100f * current) / total);
								if (mLastProgress != per) {
									NotificationHelper.notifyDownloadProgress(
											CheckUpdateService.this,
											intent.getStringExtra("title"),
											current,
											total);
									mLastProgress = per;
								}
							}

							@Override
							public void onProgressEnd() {
								// do nothing
							}
						});
				// 重命名文件
				File saveedFile = new File(saveFile);
				// The result of renameTo is not checked here. Success is decided by whether the
				// destination exists afterwards.
				saveedFile.renameTo(file);
				if (file.exists()) {
					// Mode 755 makes both the package file and its directory readable and
					// executable by all users before installation.
					Runtime.getRuntime().exec("chmod 755 " + file.getPath())
							.waitFor();
					Runtime.getRuntime().exec("chmod 755 " + file.getParent())
							.waitFor();
					// In install mode, installApk is called and success is reported at once,
					// without waiting for the install to finish.
					if (intent.getBooleanExtra(EXTRA_INSTALL, false)) {
						// Install the downloaded package
						Utils.installApk(this, file.getPath());
						resultCode = -1;
					} else if (intent.getBooleanExtra(EXTRA_INSTALL_AND_WAIT,
							false)) {
						NotificationHelper.notifyDownloadComplete(this,
								intent.getStringExtra("title"), file);
						// The flag is cleared before the wait, which can last up to 240 * 1000 ms,
						// four minutes, so update checks can run during it.
						sIsDownloading.set(false);
						if (installAndWaitComplete(this, file.getPath(),
								240 * 1000L)) {
							resultCode = -1;
						} else {
							resultCode = 2;
						}
					} else if (intent.getBooleanExtra(
							EXTRA_INSTALL_AND_OPEN_DETAIL, false)) {
						sIsDownloading.set(false);
						NotificationHelper.notifyDownloadComplete(this,
								intent.getStringExtra("title"), file);
						String detailPackageName = intent.getStringExtra("DetailPackageName");
						// The app store is opened for DetailPackageName only if the install is
						// seen within the timeout. Otherwise resultCode stays 2.
						if(installAndWaitComplete(this, file.getPath(),
								240 * 1000L)){
						    Utils.startAppStoreToUpdate(this, detailPackageName, true);
						    resultCode = -1;
						}
					} else {
						// With no install mode set, a downloaded and renamed file counts as
						// success.
						resultCode = -1;
					}
				} else {
					// The temp file could not be moved into place.
					resultCode = 2;
					resultData.putString("error_msg",
							"Dest file not exists");
				}
			} catch (Throwable e) {
				// 下载失败，删除文件
				if (file != null) {
					// The destination is deleted on any failure, including an APK that
					// installAndWaitComplete cannot parse.
					file.delete();
				}
				if (UpdateManager.isDebug()) {
					Log.e(TAG, "doDownload", e);
				}
				if (intent != null
						&& (intent.getBooleanExtra(EXTRA_INSTALL_AND_WAIT,
								false) || intent.getBooleanExtra(
								EXTRA_INSTALL_AND_OPEN_DETAIL, false))) {
					// The wait modes post their completion notification here on failure, because
					// the finally block skips them. On success they posted it before waiting.
					NotificationHelper.notifyDownloadComplete(this,
							intent.getStringExtra("title"), file);
				}
				resultCode = 2;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				resultData.putString("error_msg", sw.toString());
				resultData.putString("ExceptionClassName", e.getClass()
						.getName());
				resultData.putString("ExceptionStackTrace",
						sw.toString());
			} finally {
				// 返回下载结果
				if (resultReceiver != null) {
					// Every mode and outcome sends the result once. Modes other than the wait
					// modes post the completion notification here, for both success and failure.
					resultReceiver.send(resultCode, resultData);
				}
				if (intent != null
						&& (intent.getBooleanExtra(EXTRA_INSTALL_AND_WAIT,
								false) || intent.getBooleanExtra(
								EXTRA_INSTALL_AND_OPEN_DETAIL, false))) {
					// do nothing
				} else {
					NotificationHelper.notifyDownloadComplete(this,
							intent.getStringExtra("title"), file);
				}
				sIsDownloading.set(false);// 设置下载状态
			}
		}
	}

	/**
	 * 只能运行于非UI线程
	 */
	private static boolean installAndWaitComplete(Context context,
			final String apkFilePath, long durationTimeout) {
		// The package name is read from the archive itself. An unparseable file throws
		// AndroidRuntimeException, which doDownload's Throwable handler reports as a failure.
		PackageInfo newApkPackageInfo = null;
		newApkPackageInfo = context.getPackageManager().getPackageArchiveInfo(
				apkFilePath, 0);
		if (newApkPackageInfo == null) {
			throw new AndroidRuntimeException("Can not parse the file "
					+ apkFilePath + " as apk");
		}
		final String packageName = newApkPackageInfo.packageName;
		// A new lock and receiver are created per call. The receiver is registered on the
		// application context before installApk, so a quick broadcast is not missed.
		final Object sLock = new Object();
		final BroadcastReceiver rootPackageAddReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (sLock) {
					// The package name is matched case-insensitively against the broadcast's
					// "package:" data. A match wakes the waiter, and the receiver unregisters
					// itself.
					if (packageName.equalsIgnoreCase(intent.getData()
							.getSchemeSpecificPart())) {
						sLock.notifyAll();
						context.getApplicationContext().unregisterReceiver(
								this);
					}
				}
			}
		};
		IntentFilter packageFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		context.getApplicationContext().registerReceiver(
				rootPackageAddReceiver, packageFilter);
		Utils.installApk(context, apkFilePath);
		synchronized (sLock) {
			try {
				// wait returns on the broadcast or at the timeout. Which one happened is not
				// recorded, because the outcome is checked again below.
				sLock.wait(durationTimeout);
			} catch (Throwable e) {
			}
		}
		// The receiver may already have unregistered itself in onReceive, in which case this call
		// throws, and the exception is ignored.
		try {
			context.getApplicationContext().unregisterReceiver(
					rootPackageAddReceiver);
		} catch (Throwable e) {
		}
		// The return value is whether the package name is installed at all. A copy installed
		// earlier under that name also yields true.
		return Utils.isPackageInstalled(context, packageName);
	}

}
