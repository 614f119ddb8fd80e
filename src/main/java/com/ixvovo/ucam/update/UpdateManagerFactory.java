/*
 * Chooses the update manager by distribution channel: "CHL_BAIDU" gets BaiduUpdateManager, and
 * every other channel gets UmengUpdateManager.
 */
package com.ixvovo.ucam.update;

import android.content.Context;

import com.ixvovo.ucam.utils.CompatibilityUtil;

public class UpdateManagerFactory {

	public static UpdateManager getUpdateManager(Context context){
		UpdateManager manager = null;
		String UMENG_CHANNEL = CompatibilityUtil.getUMengChannel(context);
		if (!UMENG_CHANNEL.equals("CHL_BAIDU")){
			manager = UmengUpdateManager.getInstance();
		} else {
			manager = BaiduUpdateManager.getInstance();
		}
		return manager;
	}
}
