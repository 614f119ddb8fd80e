/*
 * Supplies static helpers for hashing a file, finding this app's installed APK and building the
 * market download URL, and manages two broadcast receivers for one MarketController. A completed
 * download makes the controller install the downloaded APK. A newly added market package makes it
 * open the update page. Each receiver is registered at most once and is nulled after
 * unregistering, so register and unregister calls can be repeated.
 */
package com.market.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 更新辅助器
 */
public class UpdateHelper {

	private Context context;

	private MarketController controller;

	private PackageAddedReceiver packageReceiver;

	private DownloadCompleteReceiver downloadReceiver;

	public UpdateHelper(Context context, MarketController controller) {
		this.context = context;
		this.controller = controller;
	}

	/**
	 * 计算文件哈希值，该函数需要读取整个文件
	 * 
	 * @param path
	 *            文件全路径
	 * @param type
	 *            哈希算法类型，md5、SHA-1、sha-384等
	 * @return 文件哈希值
	 */
	public static String computeFileHash(String path, String type) {
		File file = new File(path);
		String hashStr = null;
		// A path that does not exist yields null.
		if (file.exists()) {
			MessageDigest digest = null;
			BufferedInputStream in = null;
			try {
				// An unknown algorithm name also ends up in the catch and yields null.
				digest = MessageDigest.getInstance(type);
				in = new BufferedInputStream(new FileInputStream(file));
				byte[] buffer = new byte[8192];
				int len = -1;
				// Reads the file in 8 KB chunks, and only the first len bytes of each read are fed
				// to the digest.
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
				byte[] result = digest.digest();
				hashStr = bytesToHex(result);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hashStr;
	}

	/**
	 * 获得应用程序的文件路径
	 * 
	 * @param appContext
	 *            应用程序的上下文
	 * @return 文件路径，包含文件名
	 */
	public static String getApkSourcePath(Context appContext) {
		String sourceDir = null;
		try {
			// Any lookup failure is ignored and returns null.
			sourceDir = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), 0).sourceDir;
		} catch (Exception e) {
		}
		return sourceDir;
	}

	/**
	 * 将比特数组转换为十六进制字符串
	 * 
	 * @param md
	 *            比特数组
	 * @return 十六进制字符串
	 */
	public static String bytesToHex(byte[] md) {
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < md.length; i++) {
			// Java bytes are signed, so negatives are shifted into 0..255 and values under 16 get
			// a leading zero: byte -1 becomes 255 and "ff", byte 10 becomes "0a", keeping two
			// digits per byte.
			int a = md[i];
			if (a < 0) {
				a += 256;
			}
			if (a < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(a));
		}
		return buf.toString();
	}

	/**
	 * 创建市场的下载Url
	 * 
	 * @param channelId
	 *            平台渠道Id
	 * @param recdid
	 *            下载链接中的recdid参数
	 * @return http下载地址
	 */
	public static String buildMarketUrl(String channelId, String recdid) {
		return "http://download.example/himarket/d?sc=" + channelId
				+ "&ct=81002&recdid=" + recdid;
	}

	/**
	 * 添加广播到系统中
	 */
	public final void registerReceivers() {
		if (packageReceiver == null) {
			packageReceiver = new PackageAddedReceiver();
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// ACTION_PACKAGE_ADDED carries a package: URI, so the filter needs this scheme to
			// match it.
			packageFilter.addDataScheme("package");
			context.registerReceiver(packageReceiver, packageFilter);
		}
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadCompleteReceiver();
			IntentFilter downloadFilter = new IntentFilter();
			downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			downloadFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			context.registerReceiver(downloadReceiver, downloadFilter);
		}
	}

	/**
	 * 市场安装成功广播
	 */
	final class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null) {
					String action = intent.getAction();
					if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						// The data string has the form package:<name>; dropping the 8-character
						// prefix leaves the package name.
						String pkgName = intent.getDataString().substring(8);
						if ("com.hiapk.marketpho".equals(pkgName)) {
							// Unregistered before opening the update page, so one install triggers
							// it only once.
							unregisterPackageReceiver();
							controller.showAppUpdateDetail();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载管理器下载成功接收广播
	 */
	final class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null) {
					String action = intent.getAction();
					// The filter also admits ACTION_VIEW_DOWNLOADS, which falls through here
					// without any action.
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
							.equals(action)) {
						controller.installDownloadedMarket();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final void unregisterPackageReceiver() {
		if (packageReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws; the catch logs it and
				// the field keeps its value.
				context.unregisterReceiver(packageReceiver);
				packageReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			try {
				context.unregisterReceiver(downloadReceiver);
				downloadReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
