package com.cydelor.loveandpeace.service;

import android.content.Context;

import com.cydelor.loveandpeace.service.response.AdClickPostNewResponse;
import com.cydelor.loveandpeace.service.response.AdConfigResponse;
import com.cydelor.loveandpeace.service.response.SlotResponse;
import com.ixvovo.ucam.ads.utils.HttpUtil;

/**
 * Client of the ad-slot server: the slots' versions, one slot's ads, and click reports. Every
 * address goes through the host setting (HttpUtil).
 */
public class AdvertiseSever
{
	private static final String HOST = "http://ads.example";
	private static final String ACTION_CONFIG = "/loveandpeace/config";
	private static final String ACTION_SLOT = "/loveandpeace/slot?code=";
	private static final String ACTION_CLICK = "/loveandpeace/click";

	private Context mContext;

	public AdvertiseSever(Context context)
	{
		mContext = context;
	}

	/** Never null: a failed request gives a response whose isSuccess() is false. */
	public AdConfigResponse getConfig()
	{
		// The raw reply, null on failure too, is handed to the response object unchecked.
		return new AdConfigResponse(HttpUtil.get(HOST + ACTION_CONFIG));
	}

	/** Never null: a failed request gives a response whose isSuccess() is false. */
	public SlotResponse getSourceNew(int code)
	{
		// The slot code goes into the query as a decimal: code 7 gives "...slot?code=7".
		return new SlotResponse(HttpUtil.get(HOST + ACTION_SLOT + code));
	}

	/** Reports a click; null when the server can't be reached. The reply is parsed here. */
	public AdClickPostNewResponse postClickNew(int id)
	{
		// A form body with the ad id alone: id 42 sends "id=42".
		String json = HttpUtil.post(HOST + ACTION_CLICK, "id=" + id, "application/x-www-form-urlencoded");
		if (json == null)
		{
			return null;
		}
		AdClickPostNewResponse response = new AdClickPostNewResponse(json);
		response.isSuccess();
		return response;
	}
}
