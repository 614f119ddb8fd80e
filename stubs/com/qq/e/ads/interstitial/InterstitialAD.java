/*
 * Stand-in for the GDT ad SDK's InterstitialAD (no registry serves it), written from the app's
 * callers: it loads and shows no ad, and tells its listener that none came.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
	private boolean mDestroyed = false;
	private AbstractInterstitialADListener mListener = null;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		mListener = listener;
	}

	/**
	 * The listener is told before loadAD returns; the SDK answers later, after a network load.
	 */
	public void loadAD() {
		if (mListener != null) {
			mListener.onNoAD(new AdError());
		}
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
