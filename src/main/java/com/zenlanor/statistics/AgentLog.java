/*
 * Logs under one tag: debug lines only when CYAgent.DEBUG is set, errors always.
 */
package com.zenlanor.statistics;

import android.util.Log;

class AgentLog {

	private static final String TAG = "CYAgent";

	static void d(String msg) {
		if (CYAgent.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	static void e(String msg) {
		Log.e(TAG, msg);
	}
}
