/*
 * Parses an ad configuration reply at construction: rc first, then each entry of the adversion
 * array becomes an AdvertiseConfig holding whichever of code and version the entry has. A nonzero
 * rc logs the message and leaves the list empty.
 */
package com.cydelor.loveandpeace.service.response;

import com.cydelor.loveandpeace.modules.AdvertiseConfig;
import com.ixtanex.selfportrait.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigResponse extends Response{

    private String TAG = "AdConfigResponse";

    private List<AdvertiseConfig> advertiseConfigList;

    public AdConfigResponse(String json) {
        super(json);
        advertiseConfigList = new ArrayList<>();
        load();
    }

    @Override
    protected void load() {
        if (!mIsLoaded) {
            try {
                JSONObject jsonObj = new JSONObject(mJson);
                mRc = jsonObj.getInt("rc");
                // Unlike the click replies, message is read without a has check; if it is absent
                // the exception is caught below, which marks the reply loaded with mMsg still
                // empty.
                if (mRc != 0) {
                    mMsg = jsonObj.getString("message");
                    LogUtil.logE(TAG, mMsg);
                    return;
                }

                JSONArray adconfigArray = jsonObj.getJSONArray("adversion");

                for (int i = 0; i < adconfigArray.length(); i++) {
                    JSONObject adconfig = adconfigArray.getJSONObject(i);
                    AdvertiseConfig.Builder builder = new AdvertiseConfig.Builder();
                    if (adconfig.has("code")) {
                        builder.code(adconfig.getInt("code"));
                    }
                    if (adconfig.has("version")) {
                        builder.version(adconfig.getInt("version"));
                    }

                    // A malformed entry throws out of the loop, so the list keeps only the entries
                    // built before it.
                    advertiseConfigList.add(builder.build());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsLoaded = true;
        }
    }

    // 版本更新检测，目前始终返回 true
    public boolean isNeedToUpdateAd(){
        return true;
    }

    public List<AdvertiseConfig> getAdvertiseList(){
        return advertiseConfigList;
    }

}
