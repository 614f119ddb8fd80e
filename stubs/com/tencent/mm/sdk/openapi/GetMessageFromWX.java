/*
 * Stand-in for the old WeChat SDK's GetMessageFromWX (no registry serves this package), written
 * from the app's callers: the request the chat app sends to ask this app for a message.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {
	private GetMessageFromWX() {
	}

	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			transaction = bundle == null ? null : bundle.getString(EXTRA_TRANSACTION);
		}
	}
}
