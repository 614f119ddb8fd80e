/*
 * Parses an ad-click reply lazily for rc and, when rc is nonzero, its message; the constructor
 * does not parse, so getMsg returns the empty base message until isSuccess has run.
 */
package com.cydelor.loveandpeace.service.response;

import com.ixtanex.selfportrait.util.LogUtil;

import org.json.JSONObject;

public class AdClickPostResponse extends Response{

    private String TAG = "AdClickPostResponse";

    public AdClickPostResponse(String json) {
        super(json);
    }

    @Override
    protected void load() {
        if (!mIsLoaded) {
            try {
                JSONObject jsonObj = new JSONObject(mJson);
                mRc = jsonObj.getInt("rc");
                // Returning here skips setting mIsLoaded, so each later isSuccess parses the JSON
                // again.
                if (mRc != 0 && jsonObj.has("message")){
                    mMsg = jsonObj.getString("message");
                    LogUtil.logE(TAG, mMsg);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            mIsLoaded = true;
        }
    }

    public String getMsg(){
        return mMsg;
    }

}
