/*
 * Base for config responses. load parses the stored JSON string, maps its "status" field to a
 * result code, and hands any "data" object to the subclass's processJsonData.
 */
package com.ixvovo.ucam.ads.server;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetConfigResp extends BaseResponse {
    private static final String TAG = "GetConfigResp";
    private static final String STATUS_SUCCESS = "SUCCESS";
    private static final String STATUS_FAILD = "FAIL";

    protected GetConfigResp(String jsonStr) {
        super(jsonStr);
    }

    @Override
    protected void load() {
        if (mIsLoaded || mJson == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(mJson);
            // A missing status or malformed JSON throws, is caught below, and leaves mRc
            // unchanged. Any status other than "SUCCESS" gives 1.
            String status = jsonObj.getString("status");
            if (status.equals(STATUS_SUCCESS)) {
                mRc = 0;
            } else {
                mRc = 1;
            }

            // if response has "data" field
            if (jsonObj.has("data")) {
                processJsonData(jsonObj.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void processJsonData(JSONObject jsonDataObj) throws JSONException;
}
