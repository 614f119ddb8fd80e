/*
 * Stand-in for the GDT ad SDK's InterstitialAD (no registry serves it), written from the app's
 * callers: it loads and shows no ad.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {
	private boolean mDestroyed = false;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void loadAD() {
	}

	public void show() {
	}

	/** Spelt as the app calls it. */
	public void destory() {
		mDestroyed = true;
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}
}
