/*
 * Stand-in for the Baidu auto-update SDK's AppUpdateInfoForInstall (no registry serves it),
 * written from the app's callers: a newer version already downloaded and ready to install.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
	private final String mInstallPath;

	public AppUpdateInfoForInstall(String installPath) {
		mInstallPath = installPath;
	}

	public String getInstallPath() {
		return mInstallPath;
	}
}
