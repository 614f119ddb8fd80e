/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (no registry serves it), written from the app's
 * callers: a pushed message.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private final String mContent;
	private final String mTopic;
	private final String mAlias;

	public MiPushMessage(String content, String topic, String alias) {
		mContent = content;
		mTopic = topic;
		mAlias = alias;
	}

	public String getContent() {
		return mContent;
	}

	public String getTopic() {
		return mTopic;
	}

	public String getAlias() {
		return mAlias;
	}
}
