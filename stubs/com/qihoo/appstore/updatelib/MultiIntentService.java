/*
 * Stand-in for the Qihoo update SDK's MultiIntentService (no registry serves it), written from the
 * SDK files kept in this package: a service that hands each started intent to onHandleIntent on a
 * worker thread, several at a time, and stops itself when the last one is done.
 */
package com.qihoo.appstore.updatelib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MultiIntentService extends Service {
	private final String mName;
	private ExecutorService mExecutor;
	private int mRunning = 0;
	private int mLastStartId = 0;

	public MultiIntentService(String name) {
		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newCachedThreadPool();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		synchronized (this) {
			mRunning++;
			mLastStartId = startId;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(mName);
				try {
					if (intent != null) {
						onHandleIntent(intent);
					}
				} finally {
					synchronized (MultiIntentService.this) {
						if (--mRunning == 0) {
							stopSelf(mLastStartId);
						}
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
