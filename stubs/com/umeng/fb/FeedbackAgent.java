/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (no registry serves it), written from the
 * app's callers. Starting feedback opens nothing outside the app: the call is recorded.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static int sFeedbackStarts = 0;
	private static final Conversation sConversation = new Conversation();

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	/** Records that the feedback screen was asked for. */
	public void startFeedbackActivity() {
		synchronized (FeedbackAgent.class) {
			sFeedbackStarts++;
		}
	}

	/** The app's one conversation with the developers. */
	public Conversation getDefaultConversation() {
		return sConversation;
	}

	/** How many times startFeedbackActivity was called. */
	public static synchronized int getFeedbackStarts() {
		return sFeedbackStarts;
	}
}
