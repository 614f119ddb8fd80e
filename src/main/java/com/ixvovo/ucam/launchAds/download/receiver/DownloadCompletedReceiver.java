/*
 * Handles DownloadManager completion broadcasts by querying the finished download by id. On
 * success it tells the listener, then starts an ACTION_VIEW activity for the file with the APK
 * MIME type so the package installer can open it. The listener lookup goes through
 * ApkDownloader.BEANS, using the id that startDownload returned. For a failed download, only the
 * reason code is logged.
 */
package com.ixvovo.ucam.launchAds.download.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixvovo.ucam.launchAds.download.ApkDownloader;
import com.ixvovo.ucam.launchAds.download.DownloadBean;
import com.ixvovo.ucam.launchAds.download.IApkListener;

public class DownloadCompletedReceiver extends BroadcastReceiver {
	private IApkListener mApkListener;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is used when the broadcast carries no id extra.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		String action = intent.getAction();

		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = dManager.query(query);
			// An empty cursor, for example when the download record no longer exists, makes the
			// broadcast a no-op.
			if (c.moveToFirst()) {
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
					String downloadUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
					Log.d(ApkDownloader.TAG, "Url--->" + downloadUrl);
					// The callback fires before the install screen is started. It reports the path
					// recorded in the bean, not the DownloadManager's local URI below.
					callCallBack(downloadId);

					String fileUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Log.d(ApkDownloader.TAG, "LocalPath--->" + fileUriString);
					Uri fileUri = Uri.parse(fileUriString);

					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
					// A receiver's context is not an activity, so starting an activity from it
					// needs a new task.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				} else if (DownloadManager.STATUS_FAILED == c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					Log.d(ApkDownloader.TAG, "Reason:" + reason);
				}
			}
		}
	}

	/**
	 * Scans BEANS in order and stops at the first bean whose id matches. The bean stays in the
	 * list so InstalledReceiver can match it after installation. With no listener set, nothing
	 * happens.
	 */
	private void callCallBack(long downloadId) {
		for (int i = 0; i < ApkDownloader.BEANS.size(); i++) {
			DownloadBean bean = ApkDownloader.BEANS.get(i);
			if (downloadId != bean.mId) {
				continue;
			}
			if (mApkListener != null) {
				mApkListener.onDownloadCompleted(bean.mLocalPath, bean.mTag);
			}
			break;
		}
	}

	public void setApkListener(IApkListener listener) {
		this.mApkListener = listener;
	}

}
