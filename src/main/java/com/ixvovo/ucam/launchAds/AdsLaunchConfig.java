/*
 * Turns the JSON string given at construction into a fresh AdsLaunchInfo on every getLaunchInfo
 * call. Only keys inside the "adInfo" object are read, and each one is copied only when it is
 * present. Several string values have literal "\/" pairs turned into "/". Any exception ends
 * parsing quietly and leaves a partly filled result.
 */
package com.ixvovo.ucam.launchAds;

import android.util.Log;

import org.json.JSONObject;

public class AdsLaunchConfig {
	private AdsLaunchInfo launchInfo;
	private String mJson;

    protected AdsLaunchConfig(String json) {
    	mJson = json;
    }

    /**
     * Re-parses on each call and returns the new object; if the json was null, launchInfo stays
     * null.
     */
    public  AdsLaunchInfo getLaunchInfo() {
    	load();
    	return launchInfo;
    }

    private void load() {
    	if (mJson == null) {
    		return;
    	}
    	try {
    		// Created before parsing, so malformed JSON still returns an object holding defaults
    		// such as ac_type -1 and an empty click_url.
    		launchInfo = new AdsLaunchInfo();

    		JSONObject jsonRet = new JSONObject(mJson);
    		if(jsonRet.has("adInfo")) {
    			JSONObject jsonAds = jsonRet.getJSONObject("adInfo");
    			
    			if(jsonAds.has("img_url")) {
    				launchInfo.image_url = jsonAds.getString("img_url");
    			}
    			
    			if(jsonAds.has("click_url")) {
    				launchInfo.click_url = jsonAds.getString("click_url");
    			}
    			
    			if(jsonAds.has("impress_notice_urls")) {
    			    // Example: a value read as "a\/b" becomes "a/b".
    			    launchInfo.impress_notice_urls = (jsonAds.getString("impress_notice_urls")).replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("before_impress_notice_urls")) {
    			    launchInfo.before_impress_notice_urls = jsonAds.getString("before_impress_notice_urls").replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("ac_type")) {
    				// A non-numeric value makes getInt throw, so every later key is skipped.
    				launchInfo.ac_type = jsonAds.getInt("ac_type");
    				Log.e("launchads",launchInfo.ac_type+"******");
    			}
    			
    			if(jsonAds.has("click_position")) {
    				launchInfo.click_position = jsonAds.getInt("click_position");
    			}
    			
    			if(jsonAds.has("click_notice_urls")) {
    				launchInfo.click_notice_urls = jsonAds.getString("click_notice_urls").replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("download_start_notice_urls")) {
    				launchInfo.download_start_notice_urls = jsonAds.getString("download_start_notice_urls").replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("download_notice_urls")) {
    				launchInfo.download_notice_urls = jsonAds.getString("download_notice_urls").replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("app_package")) {
    				launchInfo.app_package = jsonAds.getString("app_package").replace("\\/", "/");
    				Log.e("launchads", ">>>>>"+launchInfo.app_package);
    			}
    			
    			if(jsonAds.has("install_notice_urls")) {
    				launchInfo.install_notice_urls = jsonAds.getString("install_notice_urls").replace("\\/", "/");
    			}
    			
    			if(jsonAds.has("app_package")) {
    				// title is read from the same "app_package" key as app_package.
    				launchInfo.title = jsonAds.getString("app_package").replace("\\/", "/");
    			}
    			
    		}
    	} catch (Exception e) { }
    	
    }
}
