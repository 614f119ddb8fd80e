/*
 * Parses an ad slot reply at construction: after rc, each entry of the adlist array is built into
 * a Slot with its optional code, appid, title, version and image URL, plus a binding list of
 * Advertise objects. Text fields are URL-decoded, so percent escapes and plus signs become plain
 * characters. Failures are caught and printed as a stack trace, leaving whatever was set before
 * the throw.
 */
package com.cydelor.loveandpeace.service.response;

import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.Slot;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器获取广告位 返回的数据
 */
public class SlotResponse extends Response {

    /**
     * Stays null when rc is nonzero, when adlist is empty, or when parsing throws before the first
     * slot is built.
     */
    private Slot mSlot;

    public SlotResponse(String json) {
        super(json);
        load();
    }

    public Slot getSlot() {
        return mSlot;
    }

    @Override
    protected void load() {
        if (!mIsLoaded) {
            try {
                JSONObject jsonObj = new JSONObject(mJson);
                mRc = jsonObj.getInt("rc");
                // Returning skips setting mIsLoaded, so isSuccess parses again each time; a
                // missing message throws and is caught, which marks the reply loaded.
                if (mRc != 0){
                    mMsg = jsonObj.getString("message");
                    return;
                }

                //获取广告位列表
                JSONArray slotArray = jsonObj.getJSONArray("adlist");

                for(int i = 0;i < slotArray.length();i++){
                    JSONObject slotObj = slotArray.getJSONObject(i);
                    Slot.Builder builder = new Slot.Builder();
                    if(slotObj.has("code")) {
                        builder.code(slotObj.getInt("code"));
                    }
                    if(slotObj.has("appid")) {
                        builder.appId(slotObj.getInt("appid"));
                    }
                    if(slotObj.has("title")) {
                        // The decode turns a plus sign into a space, so a title sent as Big+Sale
                        // becomes Big Sale.
                        builder.title(URLDecoder.decode(slotObj.getString("title")));
                    }
                    if(slotObj.has("version")) {
                        builder.version(slotObj.getInt("version"));
                    }
                    if(slotObj.has("dimgurl")) {
                        builder.dImgUrl(URLDecoder.decode(slotObj.getString("dimgurl")));
                    }

                    if(slotObj.has("binding")){
                        List<Advertise> advertiseList = new ArrayList<>();
                        JSONArray advertiseArray = slotObj.getJSONArray("binding");

                        // A malformed binding entry throws out of both loops, so the slot being
                        // built is never assigned to mSlot.
                        for(int j = 0;j < advertiseArray.length();j++){
                            JSONObject advertiseObj = advertiseArray.getJSONObject(j);
                            Advertise.Builder buildAdvertise = new Advertise.Builder();

                            if (advertiseObj.has("id")) {
                                buildAdvertise.id(advertiseObj.getInt("id"));
                            }
                            if (advertiseObj.has("version")) {
                                buildAdvertise.version(advertiseObj.getInt("version"));
                            }
                            if (advertiseObj.has("title")) {
                                buildAdvertise.title(URLDecoder.decode(advertiseObj.getString("title")));
                            }
                            if (advertiseObj.has("description")) {
                                buildAdvertise.description(URLDecoder.decode(advertiseObj.getString("description")));
                            }
                            if (advertiseObj.has("imgurl")) {
                                buildAdvertise.imgUrl(URLDecoder.decode(advertiseObj.getString("imgurl")));
                            }
                            if (advertiseObj.has("action")) {
                                buildAdvertise.action(URLDecoder.decode(advertiseObj.getString("action")));
                            }
                            if (advertiseObj.has("state")) {
                                buildAdvertise.state(advertiseObj.getInt("state"));
                            }

                            advertiseList.add(buildAdvertise.build());
                        }
                        builder.bindingList(advertiseList);
                    }

                    // Assigned on every pass, so with several entries in adlist only the last
                    // entry's slot remains available through getSlot.
                    mSlot = builder.build();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsLoaded = true;
        }
    }

}
