/*
 * Carries out the market-related actions for one set of update parameters: it checks whether the
 * market app is installed, asks the user to download it, starts that download, and opens this
 * app's update page in the market. It owns one MarketDownloader for fetching and one UpdateHelper.
 * The helper's broadcast receivers call back into this controller when the download completes or
 * the market package is installed.
 */
package com.market.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * 市场下载、更新逻辑控制器
 */
public final class MarketController {

	private Context context;

	private String channelId;

	private String recdid;

	private MarketDownloader downloader;

	private UpdateHelper helper;

	public MarketController(Context context, String recdid, String channelId) {
		this.context = context;
		this.recdid = recdid;
		this.channelId = channelId;
		// Fields are null in a new object, so these checks always pass and each controller builds
		// its own downloader and helper.
		if (downloader == null) {
			downloader = new MarketDownloader(context, channelId, recdid);
		}
		if (helper == null) {
			helper = new UpdateHelper(context, this);
		}
	}

	/**
	 * 判断是否安装安卓市场
	 * 
	 * @return true 是
	 */
	public final boolean checkMarketInstalled() {
		PackageInfo info = null;
		try {
			// getPackageInfo throws when the package is absent; the catch leaves info null, so the
			// result is false.
			info = context.getPackageManager().getPackageInfo(
					"com.hiapk.marketpho", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info != null;
	}

	/**
	 * 展示下载市场的对话框
	 */
	public final void showDownloadMarketDialog() {
		final MarketController controller = this;
		new AlertDialog.Builder(context)
				.setMessage("安卓市场可以帮助您智能升级，是否下载安卓市场？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						controller.downloadMarket();
					}
				}).show();
	}

	/**
	 * 下载安卓市场
	 */
	public final void downloadMarket() {
		// Receivers are registered before the download starts so the completion and install
		// broadcasts are not missed.
		helper.registerReceivers();
		// DownloadManager exists from API level 9; lower levels fall back to a WebView that hands
		// the download to the system.
		if (Integer.valueOf(Build.VERSION.SDK) >= 9) {
			downloader.startDownload();
		} else {
			downloader.openInWebView();
		}
	}

	/**
	 * 显示当前应用的市场更新界面
	 */
	public final void showAppUpdateDetail() {
		String path = UpdateHelper.getApkSourcePath(context);
		// The installed APK is read in full to compute its md5, which goes to the market in the
		// lowapkmd5 query parameter.
		String md5 = UpdateHelper.computeFileHash(path, "md5");
		String pkgName = context.getPackageName();
		Uri uri = Uri.parse("himarket://details?id=" + pkgName
				+ "&lowapkmd5=" + md5);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 获得市场下载链接
	 * 
	 * @return url
	 */
	public final String getMarketDownloadUrl() {
		return UpdateHelper.buildMarketUrl(channelId, recdid);
	}

	/**
	 * 回收资源
	 */
	public final void recycle() {
		helper.unregisterDownloadReceiver();
		helper.unregisterPackageReceiver();
	}

	/**
	 * 安装下载管理中下载的文件
	 */
	protected final void installDownloadedMarket() {
		String apkPath = downloader.getDownloadedPath();
		// An empty path means no successful download was found, and nothing is launched.
		if (!TextUtils.isEmpty(apkPath)) {
			if (apkPath.contains("hiapkmarket")) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(apkPath.startsWith("file://") ? apkPath : "file://" + apkPath);
				it.setDataAndType(uri, "application/vnd.android.package-archive");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
		// The download receiver is dropped whether or not an install was launched, while the
		// package receiver stays to react to the install.
		helper.unregisterDownloadReceiver();
	}
}
