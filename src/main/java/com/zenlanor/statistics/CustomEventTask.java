/*
 * Builds a plain event record on its own thread and hands it to EventSender. The record holds the
 * label, the time in whole seconds, a zero duration, and the app key as session id, or an empty id
 * when no key is set.
 */
package com.zenlanor.statistics;

import android.app.Activity;

class CustomEventTask extends Thread {

	private final String mLabel;
	private final Activity mContext;

	CustomEventTask(String label, Activity context) {
		mLabel = label;
		mContext = context;
	}

	@Override
	public void run() {
		EventRecord record = new EventRecord();
		record.setEventType("event");
		record.setLabel(mLabel);
		record.setEndTime(String.valueOf(System.currentTimeMillis() / 1000L));
		record.setValue("");
		record.setDuration("0");
		record.setParam("");
		record.setSessionId(CYAgent.appKey == null ? "" : CYAgent.appKey);
		EventSender.send(mContext, record);
	}
}
