/*
 * Stand-in for the old WeChat SDK's BaseReq (no registry serves this package), written from the
 * app's callers: a request, named by its transaction.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	/** Intent extra that carries the transaction of a request or response. */
	public static final String EXTRA_TRANSACTION = "wx_transaction";

	public String transaction;
}
