/*
 * Stand-in for the GDT ad SDK's BannerView (no registry serves it), written from the app's
 * callers: a plain, empty view that shows no ad. loadAD() loads nothing; destroy() takes the view
 * out of its parent.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	private boolean mDestroyed = false;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void loadAD() {
	}

	public void destroy() {
		mDestroyed = true;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}
}
