/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves it), written from the app's
 * callers. No push server is reached: the calls keep the registration, alias and topics in memory
 * and log each step through Logger.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	private static String sAppId;
	private static String sAlias;
	private static final Set<String> sTopics = new LinkedHashSet<String>();

	private MiPushClient() {
	}

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		sAppId = appId;
		Logger.log("register " + appId);
	}

	public static synchronized void unregisterPush(Context context) {
		Logger.log("unregister " + sAppId);
		sAppId = null;
		sAlias = null;
		sTopics.clear();
	}

	public static synchronized void setAlias(Context context, String alias, String category) {
		sAlias = alias;
		Logger.log("set-alias " + alias);
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		sTopics.add(topic);
		Logger.log(COMMAND_SUBSCRIBE_TOPIC + " " + topic);
	}

	public static synchronized void unsubscribe(Context context, String topic, String category) {
		sTopics.remove(topic);
		Logger.log(COMMAND_UNSUBSCRIBE_TOPIC + " " + topic);
	}

	/** The app id registered, null when not registered. */
	public static synchronized String getRegisteredAppId() {
		return sAppId;
	}

	public static synchronized String getAlias() {
		return sAlias;
	}

	/** The topics subscribed, in the order they were first subscribed. */
	public static synchronized List<String> getTopics() {
		return new ArrayList<String>(sTopics);
	}
}
