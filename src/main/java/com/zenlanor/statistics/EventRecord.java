/*
 * A plain holder whose text fields all start empty, so any field left unset is stored and sent as
 * an empty string rather than null.
 */
package com.zenlanor.statistics;

// One statistics record: an event, or a session start/stop.
class EventRecord {

	/**
	 * Row id in EventStore: add and fetch set it, and remove uses it to delete sent rows. It is 0
	 * until the record is stored, and -1 if the insert failed.
	 */
	long id;
	private String eventType = "";
	private String label = "";
	private String endTime = "";
	private String value = "";
	private String duration = "";
	private String param = "";
	private String sessionId = "";

	void setEventType(String eventType) {
		this.eventType = eventType;
	}

	void setLabel(String label) {
		this.label = label;
	}

	void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setDuration(String duration) {
		this.duration = duration;
	}

	void setParam(String param) {
		this.param = param;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	String getEventType() {
		return eventType;
	}

	String getLabel() {
		return label;
	}

	String getEndTime() {
		return endTime;
	}

	String getValue() {
		return value;
	}

	String getDuration() {
		return duration;
	}

	String getParam() {
		return param;
	}

	String getSessionId() {
		return sessionId;
	}
}
