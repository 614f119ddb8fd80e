/*
 * Stand-in for the Xiaomi push SDK's Logger (no registry serves it), written from the app's
 * callers: the push stand-in's log lines go to the logger set here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	static final String TAG = "MiPushStandIn";

	private static LoggerInterface sLogger;

	private Logger() {
	}

	public static synchronized void setLogger(Context context, LoggerInterface logger) {
		sLogger = logger;
		if (logger != null) {
			logger.setTag(TAG);
		}
	}

	static void log(String content) {
		LoggerInterface logger;
		synchronized (Logger.class) {
			logger = sLogger;
		}
		if (logger != null) {
			logger.log(content);
		}
	}
}
