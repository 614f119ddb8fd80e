/*
 * Stand-in for the Baidu auto-update SDK's download callback (no registry serves it), written
 * from the app's callers.
 */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
	void onStart();

	void onPercent(int percent, long received, long total);

	void onDownloadComplete(String apkPath);

	void onFail(Throwable error, String content);

	void onStop();
}
