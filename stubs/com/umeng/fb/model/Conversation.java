/*
 * Stand-in for the Umeng feedback SDK's Conversation (no registry serves it), written from the
 * app's callers. There is no feedback server: sync() hands the listener, later on the main
 * looper, the developer replies queued with queueDevReply (none unless a test's own call queued
 * some) and the user replies queued with queueUserReply; each reply is delivered once.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private final List<DevReply> mDevReplies = new ArrayList<DevReply>();
	private final List<Reply> mUserReplies = new ArrayList<Reply>();

	public synchronized void queueDevReply(DevReply reply) {
		mDevReplies.add(reply);
	}

	public synchronized void queueUserReply(Reply reply) {
		mUserReplies.add(reply);
	}

	public void sync(final SyncListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Reply> sent;
				List<DevReply> received;
				synchronized (Conversation.this) {
					sent = new ArrayList<Reply>(mUserReplies);
					received = new ArrayList<DevReply>(mDevReplies);
					mUserReplies.clear();
					mDevReplies.clear();
				}
				if (listener != null) {
					listener.onSendUserReply(sent);
					listener.onReceiveDevReply(received);
				}
			}
		});
	}
}
