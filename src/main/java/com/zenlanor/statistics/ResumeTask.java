package com.zenlanor.statistics;

import android.app.Activity;

// Starts a session: its token becomes the app key the records carry, and a "start" record is stored.
class ResumeTask extends Thread {

	private final Activity mContext;

	ResumeTask(Activity context) {
		mContext = context;
	}

	@Override
	public void run() {
		// The token is set first, so this start record and the events after it carry it.
		CYAgent.appKey = CYAgent.createSessionToken(mContext);
		// Read after createSessionToken, so it takes the start time as that call leaves it.
		CYAgent.lastSessionId = CYAgent.sessionStartTime;
		EventRecord record = new EventRecord();
		record.setEventType("start");
		record.setLabel(mContext.getClass().getSimpleName());
		record.setEndTime(String.valueOf(CYAgent.sessionStartTime));
		record.setValue("");
		record.setDuration("0");
		record.setParam("");
		record.setSessionId(CYAgent.appKey);
		EventSender.send(mContext, record);
	}
}
