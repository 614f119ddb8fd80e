/*
 * Parses an ad-click reply lazily: the constructor reads nothing, and isSuccess later calls load
 * to take rc, an optional stop flag and, when rc is nonzero, the message. Until then isAdStop is
 * false and getMsg gives the empty base message.
 */
package com.cydelor.loveandpeace.service.response;

import com.ixtanex.selfportrait.util.LogUtil;

import org.json.JSONObject;

public class AdClickPostNewResponse extends Response{

    private String TAG = "AdClickPostResponse";
    private boolean isStop;

    public AdClickPostNewResponse(String json) {
        super(json);
        isStop = false;
    }

    @Override
    protected void load() {
        if (!mIsLoaded) {
            try {
                JSONObject jsonObj = new JSONObject(mJson);
                mRc = jsonObj.getInt("rc");
                if(jsonObj.has("stop")){
                    // Read before the rc test, so a stop of 1 is kept even on failing replies; any
                    // other integer gives false.
                    isStop = jsonObj.getInt("stop") == 1;
                }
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

    public boolean isAdStop(){
        return isStop;
    }

}
