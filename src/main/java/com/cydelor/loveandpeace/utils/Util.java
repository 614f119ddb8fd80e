package com.cydelor.loveandpeace.utils;

import android.graphics.Bitmap;

import com.ixvovo.ucam.ads.utils.HttpUtil;

/**
 * Image helper of the ad module; the download itself is HttpUtil's.
 */
public class Util
{
	/** Downloads and decodes an ad image; null when that fails. */
	public static Bitmap decodeBitmapHttp(String url)
	{
		return HttpUtil.decodeBitmapHttp(url);
	}
}
