/*
 * Stand-in for the old WeChat SDK's IWXAPIEventHandler (no registry serves this package), written
 * from the app's callers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
