/*
 * Receives the results that the WeChat SDK sends back to the app and closes itself once each one
 * is handled. onCreate builds the IWXAPI and passes it the launching intent, and onNewIntent does
 * the same for later intents, so the SDK calls onReq or onResp on this activity. Requests are
 * dropped by finishing at once. Responses are logged, and a successful share whose transaction
 * starts with "TuniuWebPage" is counted and reported to the web activity held in AppConfig.
 */
package com.ixvovo.ucam.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucomm.stat.StatApi;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private static final String APP_ID ="YOUR_WX_APP_ID";
    private static final String TAG = "WXEntryActivity";
    public static final String TANSACTION = "transaction";
    private IWXAPI api;
    @Override
    public void onReq(BaseReq req) {
        this.finish();
    }

    private String getTransaction(final Bundle bundle) {
        final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // setIntent comes first so that getIntent matches the intent being handled; api is created
        // in onCreate, which must already have run.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        String transaction = resp.transaction;
        int result;
    

        // result maps the outcome to 5, -1, -2 or -3 and is used only in the log line below.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            Log.d("wxOK", "do..........."+ resp.transaction.toString());
               if(resp.transaction.startsWith("TuniuWebPage"))
               {
         			StatApi.onEvent(this, "ACT_EVENT", "TuNiuWeixinShare");
            	   // The callback is skipped when no web activity is registered in AppConfig.
            	   if(AppConfig.getInstance().mWebActivity!=null){
            		    Log.d("WXEntryActivity", "TuniuWebPage="+resp.transaction);
            		    AppConfig.getInstance().mWebActivity.ShareCallBack();
            	   }
               }

            result = 5;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            Log.d("wxCancel", "do...........");
            
            
            result = -1;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            Log.d("wxAuthDeny", "do...........");
        	if ("diamondWebpage".equalsIgnoreCase(resp.transaction.substring(0, 14))){
        		Log.d("wxAuthDenyShare", "do...........");
        	}
        	result = -2;
        	break;
        default:
            result = -3;
            break;
        }
        Log.d("onResp","result="+result +" "+ resp.errStr +" "+resp.transaction.substring(0,2));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("WXEntryActivity", "onCreate" + toString());
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        getIntent().getExtras();
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

}
