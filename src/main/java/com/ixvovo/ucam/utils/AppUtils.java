/*
 * Fetches promoted APKs on a shared thread pool and decides whether to launch an installed app,
 * install an already downloaded file, or start a new download. init stores one shared context and
 * fills the banner lists and the URL-to-file-name map, and most other methods use that shared
 * mContext, so init must run first. downloadApp is the only path into a download: it marks the URL
 * as in flight and submits a DownApkRunnable, which fetches the body, writes it through
 * writeToSDCard, renames it to its mapped name and may open the installer. The per-app methods
 * pick launch, install or download from two checks: whether the file exists in mDirectory and
 * whether the package is installed.
 */
package com.ixvovo.ucam.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.mail.ErrNet404MailSender;
import com.ixvovo.ucam.modules.menu.PureWebActivity;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {
	
	private static final String TAG = "AppUtils";
	public static final String HOST = "http://www.apphost.example:9978";
	public static final String WeiphuiWebUrl = HOST + "/resource/download/KZr1WguqiEG?source=UCam";
	public static final String MiTaoWebUrl = HOST + "/resource/download/D0aBs2l3vlN?source=UCam";
	public static final String YiJiaWebUrl = HOST + "/resource/download/ENEa4QKOW44?source=UCam";
	public static final String CrazyFace = HOST + "/resource/download/PzSVOsNfvWe";
	public static final String YCamera = HOST + "/resource/download/ZM3Ld5TjQS9";

	/**
	 * These download URLs are the keys that init puts into mUrl2File, and DownApkRunnable looks up
	 * the rename target with the exact string passed to downloadApp. If a URL here changes,
	 * callers must pass the same string or the file keeps its URL-derived name.
	 */
	public static final String UrlAnzhi = "http://m.anzhi.com/redirect.php?do=dlapk&puid=874";
	public static final String UrlBaidu = "http://dl.ops.baidu.com/appsearch_AndroidPhone_1010922a.apk";
	public static final String UrlCrazyFace = HOST + "/resource/download/PzSVOsNfvWe?source=UCam";
	public static final String UrlHerCamera = HOST + "/resource/download/ZM3Ld5TjQS9?source=UCam";
	public static final String UrlRunningMan = "http://openbox.mobilem.360.cn/index/d/sid/1635425";
	public static final String UrlFilterCollage = HOST + "/resource/download/FLbvfcXkzPr?source=UCam";
	public static final String UrlCrazyEmoji = HOST + "/resource/download/CUlGzIG6uBr?source=UCam";
	public static final String UrlSuning = "http://203.0.113.60/apk/suning_11204.apk";

	public static String LocalInitResApkName = "SelfieCamera_1.0.1_20151023.apk";
	public static String LocalInitResZipName = "SelfieCamera_1.0.1_20151023.zip";

	/**
	 * These are the final names that downloads are renamed to in mDirectory. The per-app methods
	 * test for these files to choose between installing and downloading.
	 */
	public static final String LocalFileNameBaiduapk = "BaiduShouzhu.apk";
	public static final String LocalFileNameAnzhiapk = "Anzhi.apk";
	public static final String LocalRunningMan = "RunningMan.apk";
	public static final String LocalFileCrazyFace = "CrazyFace.apk";
	public static final String LocalFileHerCamera = "Selfportrait.apk";
	public static final String LocalFileFilterCollage = "FilterCollage.apk";
	public static final String LocalSuning = "Suning0609.apk";
	public static final String LocalFileCrazyEmoji = "CrazyEmoji.apk";
	/**
	 * Each package and activity pair builds an explicit launcher intent. If the activity is not
	 * present on the device, startActivity throws ActivityNotFoundException. Of the launch paths
	 * here, only the two HerCamera methods catch it.
	 */
	public static String PackageNameAizipai = "com.cam001.selfie";
	public static String LaunchActivityAizipai = "com.cam001.selfie.camera.CameraActivity";
	public static final String PackageNameFilterCollage = "com.cam001.filtercollage";
	public static final String PackageNameHerCamera = "com.ixtanex.hz.selfportrait";

	public static final String PackageNameCrazyFace = "com.cam001.crazyface";
	public static String PackageNameCrazyEmoji = "com.cam001.hz.amusedface";
	public static final String PackageNameSuning = "com.suning.mobile.ebuy";
	public static final String LaunchActivityFilterCollage = "com.cam001.filtercollage.StartActivity";
	public static final String LaunchActivityHerCamera = "com.ixtanex.hz.selfportrait.StartActivity";
	public static final String LaunchActivityCrazyFace = "com.cam001.crazyface.StartActivity";
	public static String LaunchActivityCrazyEmoji = "com.cam001.hz.amusedface.StartActivity";
	public static final String LaunchActivitySuning = "com.suning.mobile.ebuy.host.initial.InitialActivty";
	
	/**
	 * This value is resolved once, when the class loads. writeToSDCard resolves the directory
	 * again on each call, but the rename and the existence checks use this cached value, so both
	 * must point to the same place.
	 */
	public static final String mDirectory = StorageDirectory.instance().getSystemExternalStorageDir();
	/**
	 * Holds the URLs with a download in progress. downloadApp adds to it, and the runnable's
	 * finally block removes from it. downloadApp uses it to turn down a second download of the
	 * same URL.
	 */
	public static ArrayList<String> mBannerDownloadList = new ArrayList<String>();
	/**
	 * With ten threads, at most ten downloads run at once and later submissions wait in the queue.
	 */
	public static ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * Only this type makes a finished runnable remove its URL from mBannerDownloadList.
	 * NETWORK_FAILED is the message code that workers post to mHandler.
	 */
	public static final int TYPE_BANNER_DOWNLOAD = 1;
	public static final int NETWORK_FAILED = 10;
	public static final int START_DOWNLOAD = 11;


	/**
	 * init fills this list and mBannerNameList in the same order, so index i of one matches index
	 * i of the other.
	 */
	public static ArrayList<String> mBannerUrlList = new ArrayList<String>();
	/**
	 * Maps each download URL to the local file name used after the download. URLs added through
	 * put get a timestamp name.
	 */
	public static HashMap<String, String> mUrl2File = new HashMap<String, String>();
	public static ArrayList<String> mBannerNameList = new ArrayList<String>();

	/**
	 * Every downloadApp call overwrites this flag, and running downloads read it when they finish.
	 * The latest caller's choice therefore decides toasts and install prompts for every download
	 * still in progress.
	 */
	private static boolean mIsShowToast = false;
	/**
	 * downloadCrazyEmoji sets this to true when it starts a download and to false when it installs
	 * an existing file.
	 */
	public static boolean mIsShowEmojiToast = false;
	/**
	 * init sets this once and never replaces it. The toasts, launcher intents and package lookups
	 * below all rely on it being non-null.
	 */
	public static Context mContext = null;

	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class. Pool
	 * threads post NETWORK_FAILED here so that the toast is shown on that looper thread and not on
	 * a worker.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case NETWORK_FAILED:
					// The toast appears only if the most recent downloadApp call asked for toasts.
					// mContext must already be set by init.
					if (mIsShowToast) {
						Toast.makeText(mContext, mContext.getString(R.string.sns_msg_network_unavailable), Toast.LENGTH_LONG)
								.show();
					}
					break;
			}
		}
	};
	
	/**
	 * Takes the text after the last slash, URL-decodes it and strips characters that are not
	 * allowed in file names. The query string is kept. For example, ".../x/My%20App.apk?v=2" gives
	 * "My%20App.apk?v=2", then "My App.apk?v=2", then "My App.apkv=2". A URL with no slash is used
	 * whole, and a null URL throws.
	 */
	public static String getNameFromUrl(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		name = URLDecoder.decode(name);

		if (name != null) {
			name = name.replace("?", "").replace("/", "").replace("\\", "").replace(":", "").replace("*", "")
					.replace("\"", "").replace("<", "").replace(">", "").replace("|", "");
		}
		return name;
	}

	/**
	 * Each instance performs one download on the executor. It carries the URL, the type that
	 * controls cleanup, and a context for the mail report and the installer.
	 */
	private static class DownApkRunnable implements Runnable {

		private int mType = -1;
		private int mIndex = -1;
		private String mUrl = null;
		/**
		 * This field hides the outer static mContext, so a bare mContext inside run refers to the
		 * constructor argument. The stat call below names AppUtils.mContext explicitly.
		 */
		private Context mContext = null;
		public DownApkRunnable(String url, int type, int index, Context context) {
			mType = type;
			mUrl = url;
			mIndex = index;
			mContext = context;

		}

		@Override
		public void run() {
			// The temporary file name comes from the raw URL, before HostSetting rewrites it. The
			// map lookup below also uses the raw URL.
			String fileName = getNameFromUrl(mUrl);

			try {
				HttpClient client = new DefaultHttpClient();
				// The request goes to the URL returned by HostSetting.url. Only the request uses
				// that value.
				HttpGet get = new HttpGet(HostSetting.url(mUrl));
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();

				// report failing download links by mail
				LogUtils.debug(TAG, "statusCode = " +  statusCode);
				// For these three status codes, a report with the code and URL is mailed on its
				// own thread so the download thread is not held up. Mail failures are only
				// printed. These codes then reach the else branch and post NETWORK_FAILED.
				if (statusCode == 404 || statusCode == 502 || statusCode == 503) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								new ErrNet404MailSender(mContext)
										.addAttachment(null)
										.sendMail("FromUCam", statusCode + ": " + mUrl);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}
					}).start();

				}

				// Only status 200 counts as success. Every other code ends in the NETWORK_FAILED
				// branch.
				if (200 == statusCode) {
					Log.d("apkdl", "fileName=" + fileName + " startDownloading");

					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();
					// The whole body goes into fileName under the storage directory. The return
					// value is the number of bytes written, and it is 0 if storage is not mounted.
					int arclength = writeToSDCard(fileName, input, mContext);
					input.close();
					File file = new File(mDirectory, fileName);
					// This is the mapped final name, which is different from fileName, the
					// temporary name taken from the URL.
					String filename = mUrl2File.get(mUrl);
					
					try {
						// The stat event is sent before the length check, so incomplete downloads
						// are counted too. Throwable is swallowed so that an analytics failure
						// cannot stop the install.
						StatApi.onEvent(AppUtils.mContext, "SILENT_DOWNCLICK", "silent_down_" + filename);
					} catch (Throwable t) {}
					
					// If the bytes written do not match Content-Length, the method returns without
					// renaming or installing. For example, a declared 1048576 bytes with 1040000
					// written stops here and leaves the temporary file. getContentLength is -1
					// when the length is unknown, and that case also stops here.
					if (entity.getContentLength() != arclength) {
						return;
					}
					
					// When the URL has a mapped name, the file is renamed to it and the installer
					// gets the new path. Otherwise the installer gets the temporary file. In both
					// cases the installer opens only when toasts were requested.
					if (filename != null && filename != "") {
						File rname = new File(mDirectory, filename);
						file.renameTo(rname); 					
						if (mIsShowToast) {
							UiUtils.installApp(mContext, rname.getPath());
						}
					} else {
						if (mIsShowToast) {
							UiUtils.installApp(mContext, file.getPath());
						}
					}
				} else {
					mHandler.sendEmptyMessage(NETWORK_FAILED);
				}
			} catch (Exception e) {
				// Any exception during the request, read or install lands here and posts the same
				// failure message as a bad status code.
				mHandler.sendEmptyMessage(NETWORK_FAILED);
				e.printStackTrace();
			} finally {
				// finally also runs after the early return on a length mismatch. The URL always
				// leaves the in-flight list, so it can be downloaded again.
				if (mType == TYPE_BANNER_DOWNLOAD) {
					mBannerDownloadList.remove(mUrl);
				}			
			}
		}
	}
	
	/**
	 * Only the first call has any effect, and later calls are ignored even if they pass a
	 * different context. Names and URLs are added in the same order so the two banner lists stay
	 * aligned.
	 */
	public static void init(Context context) {
		if ( mContext == null) {
			mContext = context;
			mBannerNameList.add(context.getString(R.string.text_hercamera));
			mBannerNameList.add(context.getString(R.string.text_crazyface));

			mBannerUrlList.add(UrlHerCamera);
			mBannerUrlList.add(UrlCrazyFace);

			mUrl2File.put(UrlHerCamera, LocalFileHerCamera);
			mUrl2File.put(UrlCrazyFace, LocalFileCrazyFace);
			mUrl2File.put(UrlCrazyEmoji, LocalFileCrazyEmoji);
			mUrl2File.put(UrlAnzhi, LocalFileNameAnzhiapk);
			mUrl2File.put(UrlRunningMan, LocalRunningMan);
			mUrl2File.put(UrlBaidu, LocalFileNameBaiduapk);
			mUrl2File.put(UrlFilterCollage, LocalFileFilterCollage);
			mUrl2File.put(UrlSuning, LocalSuning);
		}
	}
	
	/**
	 * Registers a URL that is not already in the map, naming its file with the current time in
	 * milliseconds as a digit string with no extension. If the URL is already mapped, its name is
	 * left as it is, so repeated calls do not rename it.
	 */
	public static void put(String downuri) {
		if (!mUrl2File.containsKey(downuri)) {
			mUrl2File.put(downuri, String.valueOf(System.currentTimeMillis()));
		}
	}
	
	public static void destory() {
	}
	
	/**
	 * Checks the package with getPackageInfo and flags 0. NameNotFoundException means the package
	 * is absent. The lookup goes through the shared mContext, so init must have run.
	 */
	public static boolean isAppInstalled(String packagename, Context context) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
	
	/**
	 * The flag is set before the duplicate check, so even a turned-down call changes toast and
	 * install behaviour for running downloads. A second call for a URL that is still downloading
	 * only shows the "downloading" toast.
	 */
	public static void downloadApp(String url, Context context, boolean isShowToast) {
		mIsShowToast = isShowToast;
		if (mBannerDownloadList.contains(url)) {
			if (mIsShowToast) {
				Toast.makeText(mContext,
						mContext.getString(R.string.hot_app_is_downloading),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// The URL is marked as in flight right after submission. The runnable's finally block
			// clears it on every outcome.
			executorService.submit(new DownApkRunnable(url, TYPE_BANNER_DOWNLOAD, -1, mContext));
			mBannerDownloadList.add(url);
			if (mIsShowToast) {
				Toast.makeText(mContext,
						mContext.getString(R.string.hot_app_start_download),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Writes the stream into a file in the external storage directory, overwriting any file of the
	 * same name, and returns the bytes written. It returns 0 if storage is not mounted or the file
	 * cannot be opened. If a read or write fails partway, it returns the partial count, and the
	 * caller's length check then rejects it.
	 */
	public static int writeToSDCard(String fileName, InputStream input, Context context) {
		int length = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			

			String directory = StorageDirectory.instance().getSystemExternalStorageDir();

			File file = new File(directory, fileName);

			try {
				FileOutputStream stream = new FileOutputStream(file);

				byte[] b = new byte[2048];// 相当于缓冲器
				int j = 0;

				// read returns -1 at end of stream. A 5000-byte body arrives as chunks of at most
				// 2048 bytes, such as 2048, 2048 and 904, for a total length of 5000.
				while ((j = input.read(b)) != -1) {
					stream.write(b, 0, j);
					length += j;
				}

				stream.flush();
				stream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast t = Toast.makeText(context, "NO SDCard", Toast.LENGTH_LONG);
			t.show();
		}
		return length;
	}

	// 判断是否Wi-Fi 连接

	public static boolean isWifi(Context mContext) {

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext

		.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// Returns false when there is no active network or the active network is not Wi-Fi, for
		// example mobile data.
		if (activeNetInfo != null

		&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

			return true;

		}

		return false;

	}

	/**
	 * When the file is missing, this launches the store app if it is installed and otherwise
	 * downloads it. When the file exists, it launches the app if installed and otherwise installs
	 * the file. The stat event is sent on every path except the early return.
	 */
	public static void downloadAnzhiApp(Context sContext) {
		String filename = LocalFileNameAnzhiapk;
		if (filename == null || filename == "") {
			return;
		}
		File file = new File(mDirectory,filename);
		
		if (!file.exists()) {
			if (isAppInstalled("cn.goapk.market", null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName("cn.goapk.market",
						"cn.goapk.market.GoApkLoginAndRegister");
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				downloadApp(UrlAnzhi, mContext, true);
			}
			
		} else if (filename.equalsIgnoreCase(LocalFileNameAnzhiapk)) {
			if (isAppInstalled("cn.goapk.market", null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName("cn.goapk.market",
						"cn.goapk.market.GoApkLoginAndRegister");
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				UiUtils.installApp(mContext, file.getPath());
			}
		}
		try {
			StatApi.onEvent(mContext, "BANNER_CLICK", "BannerClick_" + filename);
		} catch (Throwable t) {}
	}

	/**
	 * Follows the same launch, install or download choice as the method above, with a different
	 * package, URL and file, and also logs the banner click.
	 */
	public static void downloadBaiduApp(Context sContext) {
		String filename = LocalFileNameBaiduapk;
		if (filename == null || filename == "") {
			return;
		}
		File file = new File(mDirectory,filename);
		
		if (!file.exists()) {
			if (isAppInstalled("com.baidu.appsearch", null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName("com.baidu.appsearch",
						"com.baidu.appsearch.LauncherActivity");
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				downloadApp(UrlBaidu, mContext, true);
			}
			
		} else if (filename.equalsIgnoreCase(LocalFileNameBaiduapk)) {
			if (isAppInstalled("com.baidu.appsearch", null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName("com.baidu.appsearch",
						"com.baidu.appsearch.LauncherActivity");
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				UiUtils.installApp(mContext, file.getPath());
			}
		}
		try {
			StatApi.onEvent(mContext, "BANNER_CLICK", "BannerClick_" + filename);
		} catch (Throwable t) {}
	}

	/**
	 * Nothing is caught here, so an ActivityNotFoundException reaches the caller if the app is
	 * absent.
	 */
	public static void launchCrazyFace() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(PackageNameCrazyFace,LaunchActivityCrazyFace);
		intent.setComponent(componentName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Uses the same file and package decision as the methods above, but sends no stat event.
	 */
	public static void downloadCrazyFace(Context sContext) {
		String filename = LocalFileCrazyFace;
		if (filename == null || filename == "") {
			return;
		}
		File file = new File(mDirectory,filename);
		
		if (!file.exists()) {
			if (isAppInstalled(PackageNameCrazyFace, null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(PackageNameCrazyFace,
						LaunchActivityCrazyFace);
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				downloadApp(UrlCrazyFace, mContext, true);
			}
			
		} else if (filename.equalsIgnoreCase(LocalFileCrazyFace)) {
			if (isAppInstalled(PackageNameCrazyFace, null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(PackageNameCrazyFace, LaunchActivityCrazyFace);
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);
			} else {
				UiUtils.installApp(mContext, file.getPath());
			}
		}
	}

	/**
	 * ActivityNotFoundException is swallowed, so nothing happens when the package or its activity
	 * is missing.
	 */
	public static void launchHerCamera() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName componentName = new ComponentName(PackageNameHerCamera, LaunchActivityHerCamera);
			intent.setComponent(componentName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * The whole decision is wrapped in the try, so a failed launch on either branch is silently
	 * dropped.
	 */
	public static void downloadHerCamera(Context sContext) {
		try {
			String filename = LocalFileHerCamera;
			if (filename == null || filename == "") {
				return;
			}
			File file = new File(mDirectory,filename);
			
			if (!file.exists()) {
				if (isAppInstalled(PackageNameHerCamera, null)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = new ComponentName(PackageNameHerCamera, LaunchActivityHerCamera);
					intent.setComponent(componentName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					downloadApp(UrlHerCamera, mContext, true);
				}
				
			} else if (filename.equalsIgnoreCase(LocalFileHerCamera)) {
				if (isAppInstalled(PackageNameHerCamera, null)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = new ComponentName(PackageNameHerCamera, LaunchActivityHerCamera);
					intent.setComponent(componentName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					UiUtils.installApp(mContext, file.getPath());
				}
			}
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * This method does not check whether the package is installed. A missing file is downloaded
	 * right away on Wi-Fi. On other networks, the download starts only after the user confirms in
	 * a dialog.
	 */
	public static void downloadRunningMan(final Context sContext) {
		String filename = LocalRunningMan;
		if (filename == null || filename == "") {
			return;
		}
		File file = new File(mDirectory, filename);
		if (!file.exists()) {
			if (isWifi(sContext)) {
				downloadApp(UrlRunningMan, mContext, true);
				StatApi.onEvent(sContext, "BANNER_CLICK", "RunningMan");
			} else {
				// The dialog reuses the rename layout, and its title and message are replaced
				// below. sContext has to be a context that can show a window.
				final Dialog dialog = new Dialog(sContext, R.style.TextEditDialog);
				dialog.setContentView(R.layout.dialog_gallery_rename);

				// Touching outside is disabled, so the dialog closes only through one of its two
				// buttons.
				dialog.setCanceledOnTouchOutside(false);

				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {

						case R.id.dialog_text_alert_confirmbutton:

							// The confirm button starts the same download and sends the same stat
							// event as the Wi-Fi path.
							downloadApp(UrlRunningMan, mContext, true);
							StatApi.onEvent(sContext, "BANNER_CLICK", "RunningMan");
							dialog.dismiss();
							break;
						case R.id.dialog_text_alert_cancelbutton:

							dialog.dismiss();
							break;
						}
					}
				};

				dialog.findViewById(R.id.dialog_text_alert_confirmbutton).setOnClickListener(listener);
				dialog.findViewById(R.id.dialog_text_alert_cancelbutton).setOnClickListener(listener);
				((TextView) dialog.findViewById(R.id.edittext_dialog_titletext))
						.setText(R.string.text_prompt_install_ucam_title);
				((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(R.string.text_gprs_tips);

				dialog.show();
			}

		} else if (filename.equalsIgnoreCase(LocalRunningMan)) {
			// An existing file is handed to the installer even if the app is already installed.
			UiUtils.installApp(mContext, file.getPath());
		}
	}

	public static void launchFilterCollage() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(PackageNameFilterCollage,LaunchActivityFilterCollage);
		intent.setComponent(componentName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * When useIntent is true, this launches the installed app or opens the store page for it.
	 * Otherwise it uses the same file and package decision as the other download methods.
	 */
	public static void downloadFilterCollage(Context sContext, boolean useIntent) {
		if (useIntent) {
			if (isAppInstalled(PackageNameFilterCollage, sContext)) {
				launchFilterCollage();
			} else {
				Uri uri = Uri.parse("market://details?id=com.cam001.filtercollage");
				// This starts from sContext without FLAG_ACTIVITY_NEW_TASK, so sContext should be
				// an Activity. If no app handles the market: scheme, startActivity throws
				// ActivityNotFoundException.
				sContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} else {
			String filename = LocalFileFilterCollage;
			if (filename == null || filename == "") {
				return;
			}
			File file = new File(mDirectory,filename);
			
			if (!file.exists()) {
				if (isAppInstalled(PackageNameFilterCollage, null)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = new ComponentName(PackageNameFilterCollage,
							LaunchActivityFilterCollage);
					intent.setComponent(componentName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					downloadApp(UrlFilterCollage, mContext, true);
				}
				
			} else if (filename.equalsIgnoreCase(LocalFileFilterCollage)) {
				if (isAppInstalled(PackageNameFilterCollage, null)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = new ComponentName(PackageNameFilterCollage,
							LaunchActivityFilterCollage);
					intent.setComponent(componentName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					UiUtils.installApp(mContext, file.getPath());
				}
			}
		}
	}

	/**
	 * Uses the same launch, install or download choice, with this package's own launch activity.
	 */
	public static void downloadSuning(Context sContext) {
		String filename = LocalSuning;
		if (filename == null || filename == "") {
			return;
		}
		File file = new File(mDirectory,filename);
		
		if (!file.exists()) {
			if (isAppInstalled(PackageNameSuning, null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(PackageNameSuning,LaunchActivitySuning);
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				downloadApp(UrlSuning, mContext, true);
			}
			
		} else if (filename.equalsIgnoreCase(LocalSuning)) {
			if (isAppInstalled(PackageNameSuning, null)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(PackageNameSuning, LaunchActivitySuning);
				intent.setComponent(componentName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				UiUtils.installApp(mContext, file.getPath());
			}
		}
	}

	/**
	 * The target page is passed to PureWebActivity under the "url" extra, and the activity is
	 * started from the caller's context.
	 */
	public static void jumpToPureWebActivity(Context sContext, String mitaoweburl2) {
		Intent intent = new Intent();
		intent.setClass(sContext, PureWebActivity.class);
		intent.putExtra("url", mitaoweburl2);
		sContext.startActivity(intent);
	}

	/**
	 * Returns true only when ISAfterTime holds for the first fixed date and not for the second.
	 */
	public static boolean canShowYijia() {
		return CommentUtils.ISAfterTime(2015, 8, 17) && !CommentUtils.ISAfterTime(2015, 8, 25);
	}

	/**
	 * && binds tighter than ||, so the result is ISTime on the first date, or else the window
	 * between the second and third dates.
	 */
	public static boolean canShowWeiph() {
		return CommentUtils.ISTime(2015, 8, 5)
				|| CommentUtils.ISAfterTime(2015, 8, 14) && !CommentUtils.ISAfterTime(2015, 8, 18);
	}

	/**
	 * The package and activity fields used here are non-final statics, so other code can reassign
	 * them before this runs. Nothing is caught here if the launch fails.
	 */
	public static void launchAizipai() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(PackageNameAizipai,LaunchActivityAizipai);
		intent.setComponent(componentName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}


	/**
	 * Checks for a missing package first, the reverse of the other methods. It sets
	 * mIsShowEmojiToast to true on the download path and to false on the install-file path.
	 */
	public static void downloadCrazyEmoji(Context sContext) {
		String filename = LocalFileCrazyEmoji;
		if (filename == null || filename == "") {
			return;
		}

		File file = new File(mDirectory,filename);
		if (!file.exists()) {
			if (!isAppInstalled(PackageNameCrazyEmoji, null)) {
				mIsShowEmojiToast = true;
				downloadApp(UrlCrazyEmoji, mContext, true);
			} else {
				launchCrzyeEmoji();

			}
			
		} else if (filename.equalsIgnoreCase(LocalFileCrazyEmoji)) {
			if (!isAppInstalled(PackageNameCrazyEmoji, null)) {
				mIsShowEmojiToast = false;
				UiUtils.installApp(mContext, file.getPath());
			} else {
				launchCrzyeEmoji();
			}
		}
	}


	/**
	 * As with the other launchers, nothing is caught here, and mContext must be set.
	 */
	public static void launchCrzyeEmoji() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(PackageNameCrazyEmoji, LaunchActivityCrazyEmoji);
		intent.setComponent(componentName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * First tries the market: URI. Any exception falls back to the store's web page, which is
	 * started only if some activity resolves it, so the call may do nothing. The resolve check
	 * uses the shared mContext.
	 */
	public static void jumpToAppStore(Context context, String appPackageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			if (intent.resolveActivity(mContext.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		}
	}


}
