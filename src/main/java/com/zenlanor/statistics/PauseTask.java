package com.zenlanor.statistics;

import android.app.Activity;

// Ends the session whose "stop" record onPause has sent; the next resume starts a new one.
class PauseTask extends Thread {

	private final Activity mContext;

	PauseTask(Activity context) {
		mContext = context;
	}

	@Override
	public void run() {
		// Zero marks that no session is running.
		CYAgent.sessionStartTime = 0L;
		AgentLog.d("session ended in " + mContext.getClass().getSimpleName());
	}
}
