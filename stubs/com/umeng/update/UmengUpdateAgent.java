/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves it), written from the
 * app's callers. There is no update server: update() answers later on the main looper, to the
 * listener set at that moment, with "no update" (status 1) unless a test's own call to setAnswer
 * set another answer. startDownload downloads nothing: it records the response asked for.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {
	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;
	private static boolean sAutoPopup = true;
	private static boolean sOnlyWifi = true;
	private static int sStatus = STATUS_NO_UPDATE;
	private static UpdateResponse sResponse;
	private static final List<UpdateResponse> sDownloads = new ArrayList<UpdateResponse>();

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener;
				int status;
				UpdateResponse response;
				synchronized (UmengUpdateAgent.class) {
					listener = sListener;
					status = sStatus;
					response = sResponse != null ? sResponse : new UpdateResponse(false, null, null);
				}
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
			}
		});
	}

	/**
	 * Stored only, for tests to read; the SDK uses it to decide whether to show its own update
	 * dialog.
	 */
	public static synchronized void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static synchronized void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static synchronized void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static synchronized void startDownload(Context context, UpdateResponse response) {
		sDownloads.add(response);
	}

	/** Sets what the next checks answer; status STATUS_UPDATE or STATUS_NO_UPDATE. */
	public static synchronized void setAnswer(int status, UpdateResponse response) {
		sStatus = status;
		sResponse = response;
	}

	public static synchronized boolean isUpdateAutoPopup() {
		return sAutoPopup;
	}

	public static synchronized boolean isUpdateOnlyWifi() {
		return sOnlyWifi;
	}

	/** The responses startDownload was asked to download, oldest first. */
	public static synchronized List<UpdateResponse> getDownloads() {
		return new ArrayList<UpdateResponse>(sDownloads);
	}
}
