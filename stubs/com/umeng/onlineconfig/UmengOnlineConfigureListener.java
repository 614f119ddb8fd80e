/*
 * Stand-in for the Umeng online-config SDK's listener interface (no registry serves it), written
 * from the app's callers; the app's own StatApi delivers the data.
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
