/*
 * Stand-in for the Qihoo update SDK's NotificationHelper (no registry serves it), written from the
 * SDK files kept in this package: status-bar notifications for a found update and a download.
 */
package com.qihoo.appstore.updatelib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

public class NotificationHelper {
	private static final String CHANNEL = "update";
	private static final int ID_NEW_UPDATE = 0x360;
	private static final int ID_DOWNLOAD = 0x361;

	private NotificationHelper() {
	}

	public static void notifyNewUpdate(Context context, AppInfo info) {
		Intent intent = new Intent(context, CheckUpdateAcitivty.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(CheckUpdateService.EXTRA_UPDATE_INFO, info);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		Notification.Builder builder = builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(RHelper.getString(context, "appstore_dialog_title_found_new_version", info.versioName))
				.setContentText(info.updateComment)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
				.setAutoCancel(true);
		notify(context, ID_NEW_UPDATE, builder);
	}

	public static void notifyDownloadProgress(Context context, String title, long current, long total) {
		int percent = total > 0 ? (int) (100 * current / total) : 0;
		Notification.Builder builder = builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(percent + "%")
				.setProgress(100, percent, total <= 0)
				.setOngoing(true);
		notify(context, ID_DOWNLOAD, builder);
	}

	public static void notifyDownloadComplete(Context context, String title, File file) {
		Notification.Builder builder = builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(file != null && file.exists() ? file.getName() : "")
				.setAutoCancel(true);
		notify(context, ID_DOWNLOAD, builder);
	}

	private static Notification.Builder builder(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					RHelper.getString(context, "appstore_title"), NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(context, CHANNEL);
		}
		return new Notification.Builder(context);
	}

	private static void notify(Context context, int id, Notification.Builder builder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}
}
