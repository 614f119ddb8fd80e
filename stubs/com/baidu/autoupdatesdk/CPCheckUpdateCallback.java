/*
 * Stand-in for the Baidu auto-update SDK's check callback (no registry serves it), written from
 * the app's callers. Both arguments are null when there is no update.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
