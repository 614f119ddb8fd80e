package com.ixvovo.ucam.exception;

import android.util.Log;

import com.ixvovo.ucam.UCamApplication;

/**
 * Process-wide handler for uncaught exceptions: logs the crash, then hands it on to the handler
 * that was installed before, so the process still ends as usual.
 */
public class UncatchException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncatchException";

	private final UCamApplication mApplication;
	private final Thread.UncaughtExceptionHandler mPrevious;

	public UncatchException(UCamApplication application) {
		mApplication = application;
		// Captured when this object is built, so build it before installing it as the default.
		// Otherwise it would hand crashes to itself.
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " (" + mApplication.getPackageName() + ")", ex);
		// Handing on lets the earlier handler end the process.
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
