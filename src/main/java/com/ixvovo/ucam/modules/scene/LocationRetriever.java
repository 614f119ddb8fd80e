/*
 * Declares the callback for nearby-place and country results, each with a status code, and a
 * factory building a BaiduLocationRetriever.
 */
package com.ixvovo.ucam.modules.scene;

import android.content.Context;

import java.util.List;

public class LocationRetriever{

	public interface onBaiDuLocalion{
		public void onResultRestaurants(int stateType, List<RestaurantsBean> restaurants);
		public void onResultCountry(int stateType, String country);
	}
	
	public static BaiduLocationRetriever getInstance(Context context,onBaiDuLocalion listener) {
		return new BaiduLocationRetriever(context,listener);
	}
}
