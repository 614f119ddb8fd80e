/*
 * One queued download: its DownloadManager id, the caller's tag and the expected file path.
 */
package com.ixvovo.ucam.launchAds.download;

public class DownloadBean{
	public long mId;
	public Object mTag;
	public String mLocalPath;
}
