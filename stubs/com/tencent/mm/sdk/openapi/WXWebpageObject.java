/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (no registry serves this package), written
 * from what the app's share code needs: a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
