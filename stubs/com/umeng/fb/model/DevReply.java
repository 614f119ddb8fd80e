/*
 * Stand-in for the Umeng feedback SDK's DevReply (no registry serves it): a reply written by the
 * developers, written from the app's callers.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {
	public DevReply(String content) {
		super(content);
	}
}
