/*
 * Parses a resource-list reply into ShopResource objects and a count. The constructor runs load,
 * which on an rc of 0 walks the shoplist array, fills a fresh builder per entry from the fields
 * present, URL-decoding text, and appends the built resource. Both getters call load again, which
 * does nothing once loading has finished. A nonzero rc logs the server message and returns before
 * the loaded flag is set, so each later getter call parses the JSON again.
 */
package com.ixvovo.ucomm.resourceshop.server.response;

import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixtanex.selfportrait.util.LogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResListsResponse extends Response{
	
	private String TAG = ResListsResponse.class.getSimpleName();
	/**
	 * A fresh builder is started for each list item, so a field an item omits keeps the
	 * builder's default value.
	 */
	private ShopResource.Builder mResBuilder = new ShopResource.Builder();
	private List<ShopResource> mShopResources = new ArrayList<ShopResource>();
	private int totalCount = 0;
	public ResListsResponse(String json) {
		super(json);
		load();
	}

	@Override
	protected void load() {
		if(!mIsLoaded) {
			try {
				JSONObject resJO = new JSONObject(mJson);
				mRc = resJO.getInt("rc");
				if(mRc != 0) {
					mMsg = resJO.getString("message");
					LogUtil.logE(TAG, mMsg);
					return;
				}
				mShopResources.clear();
				JSONArray array = resJO.getJSONArray("shoplist");
				for(int i = 0; i < array.length(); i++) {
					mResBuilder = new ShopResource.Builder();
					JSONObject jo = array.getJSONObject(i);
					if(jo.has("id")) {
						mResBuilder = mResBuilder.id(jo.getString("id"));
					}
					if(jo.has("shoptype")) {
						mResBuilder = mResBuilder.shopType(jo.getInt("shoptype"));
					}
					if(jo.has("price")) {
						// The price is narrowed from double to float.
						mResBuilder = mResBuilder.price((float)jo.getDouble("price"));
					}
					if(jo.has("eventname")) {
						mResBuilder = mResBuilder.eventName(URLDecoder.decode(jo.getString("eventname")));
					}
					if(jo.has("category")) {
						int category = jo.getInt("category");
						mResBuilder = mResBuilder.category(category);
						// The type is the name the file manager maps the category id to.
						mResBuilder.type(ResourcesFileManager.getCategoryNameFromId(category));
					}
					if(jo.has("lable")) {
						mResBuilder = mResBuilder.lable(jo.getInt("lable"));
					}
					// A title that does not decode to a JSON object throws, which fails the whole
					// list.
					if(jo.has("title")) {
						JSONObject joTitle = new JSONObject(URLDecoder.decode(jo.getString("title")));
						// With decoded title {"en":"Sun","cn":"X"} the title is Sun, with only cn
						// it is X, and with neither key the whole decoded text is used.
						if(joTitle.has("en")) {
							mResBuilder = mResBuilder.title(joTitle.getString("en"));
						}else if(joTitle.has("cn")) {
							mResBuilder = mResBuilder.title(joTitle.getString("cn"));
						}else {
							mResBuilder = mResBuilder.title(URLDecoder.decode(jo.getString("title")));
						}
					}
					if(jo.has("thumburl")) {
						mResBuilder = mResBuilder.thumbURL(URLDecoder.decode(jo.getString("thumburl")));
					}
					// The decoded package URL is stored as the image URL as well, and no imgurl
					// field is read from list entries.
					if(jo.has("packageurl")) {
						mResBuilder = mResBuilder.packageURL(URLDecoder.decode(jo.getString("packageurl")));
						mResBuilder = mResBuilder.imageURL(URLDecoder.decode(jo.getString("packageurl")));
					}
					if(jo.has("created")) {
						mResBuilder = mResBuilder.created(URLDecoder.decode(jo.getString("created")));
					}
					if(jo.has("description")) {
						mResBuilder = mResBuilder.description(URLDecoder.decode(jo.getString("description")));
					}
					mShopResources.add(mResBuilder.build());
				}
			}catch (Exception e) {
				e.printStackTrace();
				mRc = -1;
			}
			// The count is the number of entries built. After a parse error it counts only the
			// entries built before the failure, and after a nonzero rc this line is skipped, so it
			// stays 0.
			if(mShopResources != null) {
				totalCount = mShopResources.size();
			}
			mIsLoaded = true;
		}
	}
	
	public List<ShopResource> getShopResourceList() {
		load();
		return mShopResources;
	}
	
	public int getTotalCount() {
		load();
		return totalCount;
	}
}
