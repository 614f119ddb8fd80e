package com.cydelor.loveandpeace.modules;

import android.app.Activity;

/**
 * A view that can show an ad in place of its own content.
 */
public interface loveAndPeaceViewInterface
{
	void setAdvertise(Advertise advertise);

	Advertise getAdvertise();

	/**
	 * Advertise.startAction does nothing with a null activity.
	 */
	void clickAdvertiseView(Activity activity);

	boolean isAdvertiseAvailable();
}
