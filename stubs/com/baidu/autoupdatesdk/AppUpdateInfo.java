/*
 * Stand-in for the Baidu auto-update SDK's AppUpdateInfo (no registry serves it), written from the
 * app's callers: a newer version that can be downloaded.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
	private final String mChangeLog;

	/** changeLog: lines separated by "<br>". */
	public AppUpdateInfo(String changeLog) {
		mChangeLog = changeLog;
	}

	public String getAppChangeLog() {
		return mChangeLog;
	}
}
