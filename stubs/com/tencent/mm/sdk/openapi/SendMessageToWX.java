/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (no registry serves this package), written
 * from what the app's share code needs: a request to share a message to a chat or the timeline.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
