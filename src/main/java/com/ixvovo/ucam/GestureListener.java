/*
 * Turns horizontal scroll gestures into the group's horizontal scroll offset, clamped so paging
 * stops at the first and last child. Flings, taps and long presses are left unhandled, and onDown
 * returns true so the down event counts as handled.
 */
package com.ixvovo.ucam;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Drags HelpViewGroup's pages with the finger, kept between its first and last page. */
public class GestureListener implements GestureDetector.OnGestureListener {
	private final HelpViewGroup mGroup;

	public GestureListener(HelpViewGroup group) {
		mGroup = group;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The last page starts at (children - 1) × width; for example, 3 pages of 480 px give 960,
		// and Math.max keeps the limit at 0 when there are no children.
		int max = Math.max(0, (mGroup.getChildCount() - 1) * mGroup.getWidth());
		// distanceX is positive when the finger moves left, which raises the offset and shows the
		// next page.
		int x = Math.max(0, Math.min(max, mGroup.getScrollX() + (int) distanceX));
		mGroup.scrollTo(x, 0);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
