/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (no registry serves it), written from the
 * app's callers. onReceive builds the message from the intent's extras: an intent with
 * EXTRA_COMMAND carries a command result (EXTRA_COMMAND_ARGUMENTS as a string array list,
 * EXTRA_RESULT_CODE as a long, EXTRA_REASON) and goes to onCommandResult; any other carries a
 * pushed message (EXTRA_CONTENT, EXTRA_TOPIC, EXTRA_ALIAS) and goes to onReceiveMessage. The push
 * service broadcasts messages and command results with ACTION_RECEIVE_MESSAGE and failed commands
 * with ACTION_ERROR; an app's receiver declares both in its intent filter.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TOPIC = "topic";
	public static final String EXTRA_ALIAS = "alias";
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
	public static final String EXTRA_RESULT_CODE = "result_code";
	public static final String EXTRA_REASON = "reason";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_COMMAND)) {
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
					intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS),
					intent.getLongExtra(EXTRA_RESULT_CODE, 0L), intent.getStringExtra(EXTRA_REASON)));
		} else {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
					intent.getStringExtra(EXTRA_TOPIC), intent.getStringExtra(EXTRA_ALIAS)));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
