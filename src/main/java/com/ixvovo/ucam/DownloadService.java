package com.ixvovo.ucam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * download manager
 */
public class DownloadService extends Service {
	Handler mHandler;

	Context mContext;

	private NotificationManager notificationManager;

	UnzipTask unzipTask;

	int statusMessageResId;
	
	/**
	 * Resolved once at class load from external storage.
	 */
	final static String downloadDir = Environment.getExternalStorageDirectory().toString() + "/UCam/download/";
	 
	
	public DownloadService() {
		 // The handler is created in the constructor, so it binds to the thread constructing the
		 // service.
		 mHandler = new DownloadHandler(this);
	}
	/**
	 * Show a notification while this service is running.
	 */
	private void showStartNotification() {
		// The same text is used for the ticker and the expanded notification
		CharSequence text = getText(R.string.text_service_started_notification);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.download_icon,
				text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Camera.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this,
				getText(R.string.text_service_label), text, contentIntent);

		// Send the notification.
		notificationManager.notify(
				R.string.text_service_started_notification, notification);
		
		// Message 0 is sent after the notification is posted; 3 and 4 report unzip success and
		// failure.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = this;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		unzipTask = new UnzipTask(this);
		showStartNotification();
	}

	@Override
	public void onDestroy() {
		// Cancel the persistent notification.
		notificationManager.cancel(R.string.text_service_started_notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloadService", "Received start id " + startId + ": " + intent);

		// Start id 1 is the first start since creation; later ids show a different message.
		if (startId == 1) {
			Toast.makeText(this,
					R.string.text_service_started_notification,
					Toast.LENGTH_SHORT).show();
		} else if (startId > 1) {
			Toast.makeText(this,
					R.string.text_service_starting_notification,
					Toast.LENGTH_SHORT).show();
		}

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/** 解压缩功能.  
	 *@param zipFileString	 name of ZIP
	 *@param outPathString	path to be unzipped 
	 */
	public void unzip(String zipFileString, String outPathString) {
		ZipInputStream inZip = null;
		try {
			inZip = new ZipInputStream(new FileInputStream(zipFileString));
			ZipEntry zipEntry;
			String szName = "";

			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					Log.d("DownloadService", "unzipFolder(): szName = "+szName);
					// strip the trailing separator
					szName = szName.substring(0, szName.length() - 1);
					File folder = entryFile(outPathString, szName);
					folder.mkdirs();
				} else {
					File file = entryFile(outPathString, szName);
					// An existing file is kept and then overwritten by the stream.
					file.createNewFile();
					// 获取文件的输出流
					FileOutputStream out = new FileOutputStream(file);
					int len;
					byte[] buffer = new byte[1024];
					// 读取（字节）字节到缓冲区
					while ((len = inZip.read(buffer)) != -1) {
						// 从缓冲区（0）位置写入（字节）字节
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}

			}
			statusMessageResId = R.string.text_download_unzip_successful;
			mHandler.sendEmptyMessage(3);
		} catch (Exception e) {
			statusMessageResId = R.string.text_unzip_failure;
			mHandler.sendEmptyMessage(4);
		}finally {
			if (inZip != null)
				try {
					inZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Rejects names such as "../x" whose canonical path leaves the output folder; the base itself
	 * is allowed.
	 */
	private static File entryFile(String outPathString, String szName) throws IOException {
		String basePath = new File(outPathString).getCanonicalPath();
		File target = new File(outPathString + File.separator + szName);
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps "/out2" from passing as inside "/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Entry outside target folder: " + szName);
		}
		return target;
	}

	/**
	 * Removes the downloaded assets.zip if present; the delete result is ignored.
	 */
	final void deleteAssetsZip(){

		File zip = new File(downloadDir + "assets.zip");
		if (zip.exists()) {
			zip.delete();
		}
	}

}
