/*
 * Collects analytics events through static state and methods. Events are saved in an EventStore
 * and sent by an UploadClient, and each sent batch is removed from the store only on success. A
 * daemon Timer runs an UploadTask at the configured interval, and uploadStoredEvents sends in
 * batches of at most 50. The session start time is kept in seconds and used by onPause to compute
 * session length. launchApp loads the upload interval and send policy; if it has not run before
 * startUploadTimer, the interval stays at 1 minute.
 */
package com.zenlanor.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class CYAgent {

	public static boolean DEBUG;
	protected static String appKey;
	protected static int reportTimeout = 30;
	protected static int maxCachedEvents;
	static int sendPolicy = 0;
	static String deviceToken;
	static Context appContext = null;

	// 上传间隔
	private static int uploadIntervalMinutes = 1;

	private static boolean timerRunning = false;
	private static Timer uploadTimer = null;
	static long lastSessionId;
	static long sessionStartTime;
	static long lastEventTime;

	public static String USER_ID = "";

	private CYAgent() {
	}

	static void startUploadTimer() {
		if (!timerRunning) {
			// The timer is a daemon timer, so it does not keep the process alive.
			uploadTimer = new Timer(true);
			UploadTask task = new UploadTask();
			// The first run and the period both equal the interval, so 1 minute gives 60000 ms for
			// each.
			uploadTimer.schedule(task, uploadIntervalMinutes * 60 * 1000,
					uploadIntervalMinutes * 60 * 1000);
			timerRunning = true;
			AgentLog.d("timer started");
		}
	}

	static void storeEvent(Context context, EventRecord aEvent) {
		EventStore store = new EventStore(context);
		ArrayList<EventRecord> myEvents = new ArrayList<EventRecord>();
		myEvents.add(aEvent);
		store.add(myEvents);
	}

	// 上传缓存中的消息
	static boolean uploadStoredEvents(Context context) {
		// When the store is unavailable, the method returns true without sending anything.
		if (EventStore.isAvailable(context)) {
			EventStore store = new EventStore(context);
			UploadClient client = new UploadClient(context);
			int count = store.count();

			// A count from 1 to 50 is sent in one batch. On failure the events stay stored for a
			// later run.
			if (count > 0 && count <= 50) {
				ArrayList<EventRecord> myEvents = store.fetch(count);
				if (client.send(myEvents)) {
					AgentLog.d("post data success");
					store.remove(myEvents);
				} else {
					AgentLog.d("post data failed");
				}
			} else if (count <= 50) {
				if (uploadTimer != null) {
					AgentLog.d("stop timer");
					uploadTimer.cancel();
					// Clearing timerRunning lets startUploadTimer create a new timer later.
					timerRunning = false;
				}
				return false;
			} else {
				int sendTimeCount = 0;
				// Above 50, count / 50 is never 0, so the count is count / 50 + 1. For example,
				// 120 gives 3 batches of 50, 50 and 20, while 100 also gives 3, and the empty
				// third fetch is skipped.
				if (count / 50 == 0)
					sendTimeCount = count / 50;
				else
					sendTimeCount = count / 50 + 1;
				for (int i = 0; i < sendTimeCount; i++) {
					ArrayList<EventRecord> list = store.fetch(50);
					if (list != null && list.size() > 0) {
						if (client.send(list)) {
							AgentLog.d("post data success");
							store.remove(list);
						} else {
							AgentLog.d("post data failed");
							// Stopping at the first failed batch leaves that batch and the rest
							// stored.
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	// Builds the session check string from app id and device id, and marks the session start
	static String createSessionToken(Context context) {
		DeviceInfo devInfo = new DeviceInfo(context);
		String appId = devInfo.getAppId();
		String token = "";
		// With no app id the token stays empty, but the session start is still recorded.
		if (appId != null) {
			String salt = EventStore.getTokenSalt();
			token = EventStore.digest(appId + salt + devInfo.getDeviceId());
		} else {
			AgentLog.e("app id is not available");
		}
		sessionStartTime = System.currentTimeMillis() / 1000L;
		return token;
	}

	static void uploadEvent(Context context, EventRecord aEvent) {
		ArrayList<EventRecord> myEvents = new ArrayList<EventRecord>();
		myEvents.add(aEvent);
		EventStore store = new EventStore(context);
		// The event is saved before sending so that a failed send leaves it for
		// uploadStoredEvents.
		store.add(myEvents);
		if (EventStore.isAvailable(context)) {
			UploadClient client = new UploadClient(context);
			if (client.send(myEvents)) {
				AgentLog.d("post data success");
				store.remove(myEvents);
			} else {
				AgentLog.d("post data failed");
			}
		}
	}

	public static String getDeviceUUID(Context context) {
		DeviceInfo devInfo = new DeviceInfo(context);
		return devInfo.getDeviceId();
	}

	public static void launchApp(Context context) {
		appContext = context;
		DeviceInfo devInfo = new DeviceInfo(context);
		uploadIntervalMinutes = devInfo.getUploadInterval();
		sendPolicy = devInfo.getSendPolicy();
	}

	public static void onEvent(final Activity context, String label) {
		appContext = context;
		new CustomEventTask(label, context).start();
	}

	public static void onEvent(final Activity context, String label,
			Map<String, String> value) {
		appContext = context;
		new ParamEventTask(label, value, context).start();
	}

	public static void onPause(final Activity context) {
		appContext = context;
		// 上传停止指令
		if (!TextUtils.isEmpty(appKey) && sessionStartTime != 0L) {
			long ts = System.currentTimeMillis() / 1000L;
			long duration = ts - sessionStartTime;
			EventRecord record = new EventRecord();
			record.setEventType("stop");
			record.setLabel("");
			record.setEndTime(String.valueOf(ts));
			record.setValue("");
			record.setDuration(String.valueOf(duration));
			record.setParam("");
			// The session id field carries the app key.
			record.setSessionId(appKey);
			EventSender.send(context, record);

			new PauseTask(context).start();
		}
	}

	public static void onResume(final Activity context) {
		appContext = context;
		new ResumeTask(context).start();
	}
}
