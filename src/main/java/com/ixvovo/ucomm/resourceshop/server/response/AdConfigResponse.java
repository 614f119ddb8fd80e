/*
 * Parses an ad-configuration reply once, at construction. An rc of 0 lets it read code and version
 * from the first entry of the adconfig array; otherwise the server message is logged. Any parse
 * failure sets rc to -1.
 */
package com.ixvovo.ucomm.resourceshop.server.response;

import com.ixtanex.selfportrait.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigResponse extends Response {
	private String TAG = AdConfigResponse.class.getSimpleName();
	private int code = 0;
	private int version = 0;
	
	public AdConfigResponse(String json) {
		super(json);
		load();
	}
	
	@Override
	protected void load() {
		if(!mIsLoaded) {
			try {
				JSONObject adconfigJO = new JSONObject(mJson);
				mRc = adconfigJO.getInt("rc");
				if(mRc != 0) {
					mMsg = adconfigJO.getString("message");
					LogUtil.logE(TAG, mMsg);
					return;
				}
				
				JSONArray adconfig = adconfigJO.getJSONArray("adconfig");
				int nItem = adconfig.length();
				// An empty array leaves both values at 0.
				if(nItem > 0) {
					JSONObject jo = adconfig.getJSONObject(0);
					if(jo.has("code")) {
						code = jo.getInt("code");
					}
					if(jo.has("version")) {
						version = jo.getInt("version");
					}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				mRc = -1;
			}
			mIsLoaded = true;
		}
	}
	
	/**
	 * Returns true whatever the parsed code and version hold.
	 */
	public boolean isNeedToUpdateAd() {
		return true;
	}
}
