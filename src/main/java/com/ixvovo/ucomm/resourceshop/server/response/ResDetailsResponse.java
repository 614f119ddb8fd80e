/*
 * Parses a single-resource reply into a ShopResource. The constructor runs load, which on an rc of
 * 0 copies each top-level field that is present into one builder, URL-decoding text fields, and
 * getShopResource later builds that builder once and caches the result. A nonzero rc logs the
 * server message and leaves the builder untouched, so the built resource has only builder
 * defaults. A parse error sets rc to -1 and keeps whatever fields were set before it.
 */
package com.ixvovo.ucomm.resourceshop.server.response;

import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixtanex.selfportrait.util.LogUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ResDetailsResponse extends Response{
	
	private String TAG = ResDetailsResponse.class.getSimpleName();
	private ShopResource.Builder mResBuilder = new ShopResource.Builder(); 
	private ShopResource mShopResource = null;
	
	
	public ResDetailsResponse(String json) {
		super(json);
		load();
	}

	@Override
	protected void load() {
		if(!mIsLoaded) {
			try {
				JSONObject jo = new JSONObject(mJson);
				mRc = jo.getInt("rc");
				if(mRc != 0) {
					mMsg = jo.getString("message");
					LogUtil.logE(TAG, mMsg);
					return;
				}
				
				if(jo.has("id")) {
					mResBuilder = mResBuilder.id(jo.getString("id"));
				}
				if(jo.has("shoptype")) {
					mResBuilder = mResBuilder.shopType(jo.getInt("shoptype"));
				}
				if(jo.has("price")) {
					// The JSON number is narrowed to float, so a price like 1.99 is stored as the
					// nearest float value.
					mResBuilder = mResBuilder.price((float)jo.getDouble("price"));
				}
				if(jo.has("eventname")) {
					mResBuilder = mResBuilder.eventName(URLDecoder.decode(jo.getString("eventname")));
				}
				if(jo.has("category")) {
					int category = jo.getInt("category");
					mResBuilder = mResBuilder.category(category);
					// The type is the name the file manager maps this category id to.
					mResBuilder.type(ResourcesFileManager.getCategoryNameFromId(category));
				}
				if(jo.has("lable")) {
					mResBuilder = mResBuilder.lable(jo.getInt("lable"));
				}
				if(jo.has("title")) {
					// The decoded title must itself be a JSON object; a plain string throws here
					// and fails the whole response.
					JSONObject joTitle = new JSONObject(URLDecoder.decode(jo.getString("title")));
					// The en key wins over cn: decoded title {"en":"Sun","cn":"X"} gives Sun,
					// {"cn":"X"} gives X, and an object with neither key keeps the whole decoded
					// text.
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
				if(jo.has("imgurl")) {
					String fileURL = URLDecoder.decode(jo.getString("imgurl"));
					mResBuilder = mResBuilder.imageURL(fileURL);
				}
				if(jo.has("packageurl")) {
					mResBuilder = mResBuilder.packageURL(URLDecoder.decode(jo.getString("packageurl")));
				}
				if(jo.has("created")) {
					mResBuilder = mResBuilder.created(URLDecoder.decode(jo.getString("created")));
				}
				if(jo.has("description")) {
					mResBuilder = mResBuilder.description(URLDecoder.decode(jo.getString("description")));
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				mRc = -1;
			}
			mIsLoaded = true;
		}
	}
	
	public ShopResource getShopResource() {
		// Built once on the first call, and later calls return that same object.
		if(mShopResource == null) {
			mShopResource = mResBuilder.build();
		}
		return mShopResource;
	}
}
