/*
 * Fetches the market APK from the URL built by UpdateHelper. It uses either the system
 * DownloadManager, saving into the public Download folder, or an offscreen WebView that passes
 * download links to the system. getDownloadedPath reads back a finished DownloadManager download,
 * so startDownload must have run first on the same object.
 */
package com.market.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 市场下载器
 */
final class MarketDownloader {

	private Context context;

	private String channelId;

	private String recdid;

	private DownloadManager downloadManager;

	public MarketDownloader(Context context, String channelId, String recdid) {
		this.context = context;
		this.channelId = channelId;
		this.recdid = recdid;
	}

	/**
	 * 以内置浏览器打开市场下载链接，下载请求交给系统处理
	 */
	protected final void openInWebView() {
		final MarketDownloader downloader = this;
		WebView wv = new WebView(context);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.loadUrl(UpdateHelper.buildMarketUrl(channelId, recdid));
		// Keeps redirects and link clicks inside this WebView instead of handing them to another
		// app.
		wv.setWebViewClient(new UrlLoadClient());
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download link is opened with ACTION_VIEW so another app on the device
				// performs the download.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				downloader.context.startActivity(it);
			}
		});
	}

	final class UrlLoadClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 以下载管理器的方式在后台下载安卓市场，此方式写入外部存储器，需判断是否有读写文件权限
	 */
	protected final void startDownload() {
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		String apkUrl = UpdateHelper.buildMarketUrl(channelId, recdid);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		// The fixed name hiapkmarket.apk is what installDownloadedMarket looks for in the returned
		// path.
		request.setDestinationInExternalPublicDir("/Download/", "hiapkmarket.apk");
		request.setTitle("安卓市场正在下载");
		downloadManager.enqueue(request);
	}

	/**
	 * 查询已成功的下载，获得下载文件路径
	 * 
	 * @return 下载文件路径
	 */
	protected final String getDownloadedPath() {
		String apkPath = "";
		DownloadManager.Query query = new DownloadManager.Query();
		// Only completed downloads are queried; the first row wins, and an empty string is
		// returned when there are none.
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			apkPath = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		}
		return apkPath;
	}
}
