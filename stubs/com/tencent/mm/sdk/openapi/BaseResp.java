/*
 * Stand-in for the old WeChat SDK's BaseResp (no registry serves this package), written from the
 * app's callers: the answer to a request, with its transaction and error code.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	/** Intent extras of a response; the transaction is in BaseReq.EXTRA_TRANSACTION. */
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_ERR_STR = "wx_err_str";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
