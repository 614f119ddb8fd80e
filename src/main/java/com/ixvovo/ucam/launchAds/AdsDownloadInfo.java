/*
 * Plain holder of three public string fields; it has no methods.
 */
package com.ixvovo.ucam.launchAds;

/**
 * 
 *@说明 下载相关信息
 * 
 */
public class AdsDownloadInfo {
	public String ret;
	public String dstlink;
	public String clickid;
}
