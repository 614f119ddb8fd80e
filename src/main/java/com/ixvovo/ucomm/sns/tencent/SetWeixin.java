package com.ixvovo.ucomm.sns.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** Shares to WeChat; the answer comes back to wxapi.WXEntryActivity by the request's transaction. */
public class SetWeixin {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /** Transaction prefix WXEntryActivity recognises for a web page shared from WebActivity. */
    public static final String TRANSACTION_WEB_PAGE = "TuniuWebPage";

    private static SetWeixin sInstance;
    private final Context mContext;
    private final IWXAPI mApi;

    private SetWeixin(Context context) {
        // Keeps the application context, since the singleton outlives any activity that asks for
        // it.
        mContext = context.getApplicationContext();
        mApi = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        mApi.registerApp(APP_ID);
    }

    /**
     * Synchronized so concurrent first calls create and register only one instance; later calls
     * ignore their context.
     */
    public static synchronized SetWeixin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SetWeixin(context);
        }
        return sInstance;
    }

    /** Shares a web page to the WeChat timeline ("moments"); false when WeChat is not installed. */
    public boolean sendToFriendQuanWeb(String url, Bitmap thumb, String title) {
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(mContext, R.string.sns_msg_weixin_notinstall, Toast.LENGTH_SHORT).show();
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = title;
        if (thumb != null) {
            // Always scaled to 100x100, so a picture that is not square is stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time suffix makes each transaction distinct while keeping the prefix WXEntryActivity
        // matches on.
        req.transaction = TRANSACTION_WEB_PAGE + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        return mApi.sendReq(req);
    }
}
