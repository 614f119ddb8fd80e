package com.zenlanor.statistics;

import android.content.Context;

// Stores a record; the upload timer sends it.
class EventSender {

	static void send(Context context, EventRecord record) {
		// Stamps the last event time, in seconds, before storing.
		CYAgent.lastEventTime = System.currentTimeMillis() / 1000L;
		CYAgent.storeEvent(context, record);
		CYAgent.startUploadTimer();
	}
}
