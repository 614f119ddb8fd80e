/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (no registry serves it), written from
 * the app's callers: the result of a push command (register, set-alias, subscribe-topic...).
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
	private final String mCommand;
	private final List<String> mArguments;
	private final long mResultCode;
	private final String mReason;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		mCommand = command;
		mArguments = arguments;
		mResultCode = resultCode;
		mReason = reason;
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mArguments;
	}

	public long getResultCode() {
		return mResultCode;
	}

	public String getReason() {
		return mReason;
	}
}
