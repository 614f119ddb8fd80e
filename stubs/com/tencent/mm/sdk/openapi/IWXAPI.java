/*
 * Stand-in for the old WeChat SDK's IWXAPI (no registry serves this package), written from the
 * app's callers; WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
