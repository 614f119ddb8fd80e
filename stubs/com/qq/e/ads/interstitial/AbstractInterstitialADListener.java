/*
 * Stand-in for the GDT ad SDK's AbstractInterstitialADListener (no registry serves it), written
 * from the app's callers: told when an interstitial has come or when none comes.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
	public abstract void onADReceive();

	public abstract void onNoAD(AdError error);
}
