/*
 * Turns a category-list reply into ShopCategory objects when constructed. After an rc of 0, each
 * entry of the item array is copied field by field into a new builder and built, with names
 * URL-decoded. A nonzero rc logs the server message and leaves the list empty, and any parse error
 * sets rc to -1.
 */
package com.ixvovo.ucomm.resourceshop.server.response;

import com.ixvovo.ucomm.resourceshop.module.resource.ShopCategory;
import com.ixtanex.selfportrait.util.LogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResponse extends Response {
	
	private String TAG = CategoryResponse.class.getSimpleName();
	/**
	 * A fresh builder is made for each item, so a field missing from an item keeps the
	 * builder's default value.
	 */
	private ShopCategory.Builder mCateBuilder = new ShopCategory.Builder();
	private List<ShopCategory> mShopCategorys = new ArrayList<ShopCategory>();

	public CategoryResponse(String json) {
		super(json);
		load();
	}

	@Override
	protected void load() {
		if(!mIsLoaded) {
			try {
				JSONObject cateJO = new JSONObject(mJson);
				mRc = cateJO.getInt("rc");
				if(mRc != 0) {
					mMsg = cateJO.getString("message");
					LogUtil.logE(TAG, mMsg);
					return;
				}
				
				// Reached only on an rc of 0, and clearing keeps the list to this reply's items.
				mShopCategorys.clear();
				JSONArray array = cateJO.getJSONArray("item");
				for(int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					mCateBuilder = new ShopCategory.Builder();
					if(jo.has("id")) {
						mCateBuilder = mCateBuilder.id(jo.getInt("id"));
					}
					if(jo.has("parentid")) {
						mCateBuilder = mCateBuilder.parentId(jo.getInt("parentid"));
					}
					if(jo.has("name")) {
						mCateBuilder = mCateBuilder.name(URLDecoder.decode(jo.getString("name")));
					}
					if(jo.has("sort")) {
						mCateBuilder = mCateBuilder.sort(jo.getInt("sort"));
					}
					mShopCategorys.add(mCateBuilder.build());
				}
			}catch (Exception e) {
				// Items built before the failing entry stay in the list.
				e.printStackTrace();
				mRc = -1;
			}
			mIsLoaded = true;
		}
	}
	
	/**
	 * Returns the live list, not a copy, and it is empty when rc was not 0.
	 */
	public List<ShopCategory> getShopCategorys() {
		return mShopCategorys;
	}
}
