/*
 * Wraps a reply whose load only sets the loaded flag without reading mJson, so rc stays at the
 * base -1 and getAdvertiseList returns the list made in the constructor.
 */
package com.cydelor.loveandpeace.service.response;

import com.cydelor.loveandpeace.modules.Advertise;

import java.util.ArrayList;
import java.util.List;

public class AdSourceResponse extends Response {

    private String TAG = "AdSourceResponse";

    private List<Advertise> advertiseList;

    public AdSourceResponse(String json) {
        super(json);
        advertiseList = new ArrayList<>();
        load();
    }

    @Override
    protected void load() {
        if (!mIsLoaded) {
            mIsLoaded = true;
        }
    }

    public List<Advertise> getAdvertiseList() {
        return advertiseList;
    }

}
