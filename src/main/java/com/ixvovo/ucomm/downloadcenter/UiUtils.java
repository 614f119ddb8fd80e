package com.ixvovo.ucomm.downloadcenter;

import android.widget.HorizontalScrollView;

/**
 * The download center's view helpers: the app's UiUtils (network checks and the network
 * permission dialog) plus scrolling a menu strip to its selected item.
 */
public class UiUtils extends com.ixvovo.ucam.utils.UiUtils {

	/** Scrolls so the item at index sits in the middle of the strip (or as near as the ends allow). */
	public static void scrollToCurrentPosition(HorizontalScrollView scrollView, float itemWidth, int index) {
		if (scrollView == null || index < 0) {
			return;
		}
		// With itemWidth 100, index 5 and a 300-pixel-wide strip, x = 500 - 100 = 400, which
		// centres the item spanning 500..600. Near the start x goes negative and is clamped to 0.
		int x = (int) (itemWidth * index - (scrollView.getWidth() - itemWidth) / 2);
		scrollView.smoothScrollTo(Math.max(0, x), 0);
	}
}
