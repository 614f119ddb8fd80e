/*
 * Stand-in for the Umeng feedback SDK's Reply (no registry serves it): one message of a feedback
 * conversation, written from the app's callers.
 */
package com.umeng.fb.model;

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
