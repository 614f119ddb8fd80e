/*
 * Stores the same record as a plain event, on its own thread through EventSender, except that the
 * parameter map goes into param as JSON. A null map leaves param empty.
 */
package com.zenlanor.statistics;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;

// An event with its parameters, sent as a JSON object in the record's param.
class ParamEventTask extends Thread {

	private final String mLabel;
	private final Map<String, String> mValue;
	private final Activity mContext;

	ParamEventTask(String label, Map<String, String> value, Activity context) {
		mLabel = label;
		mValue = value;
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
		// Each map entry becomes a JSON string field; for example, {color=red} is stored as
		// {"color":"red"}.
		record.setParam(mValue == null ? "" : new JSONObject(mValue).toString());
		record.setSessionId(CYAgent.appKey == null ? "" : CYAgent.appKey);
		EventSender.send(mContext, record);
	}
}
