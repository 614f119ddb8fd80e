/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (no registry serves this package), written from
 * the app's callers. The API it makes shares nothing: sendReq records the request (see
 * getSentRequests). handleIntent builds what the intent's extras carry and calls the handler: a
 * response when BaseResp.EXTRA_ERR_CODE is there (with BaseResp.EXTRA_ERR_STR and
 * BaseReq.EXTRA_TRANSACTION), else a GetMessageFromWX.Req when BaseReq.EXTRA_TRANSACTION is.
 * isWXAppInstalled says whether the chat app's package is installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	static final String CHAT_APP_PACKAGE = "com.tencent.mm";

	private static final List<BaseReq> sSent = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	/**
	 * checkSignature is ignored here, unlike the SDK, which uses it to check the chat app's
	 * signature before talking to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext(), appId);
	}

	/** The requests sendReq was asked to send, oldest first. */
	public static synchronized List<BaseReq> getSentRequests() {
		return new ArrayList<BaseReq>(sSent);
	}

	private static class Api implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		Api(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return appId != null;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(CHAT_APP_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				sSent.add(req);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || handler == null) {
				return false;
			}
			if (extras.containsKey(BaseResp.EXTRA_ERR_CODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = extras.getInt(BaseResp.EXTRA_ERR_CODE);
				resp.errStr = extras.getString(BaseResp.EXTRA_ERR_STR);
				resp.transaction = extras.getString(BaseReq.EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
			if (extras.containsKey(BaseReq.EXTRA_TRANSACTION)) {
				handler.onReq(new GetMessageFromWX.Req(extras));
				return true;
			}
			return false;
		}
	}
}
