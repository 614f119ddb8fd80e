/*
 * Callbacks fired by the receivers, each passing back the tag given to startDownload.
 */
package com.ixvovo.ucam.launchAds.download;

public interface IApkListener {
	
	public void onDownloadCompleted(String localPath, Object tag);

	public void onInstalledCompleted(String packageName, Object tag);

}
