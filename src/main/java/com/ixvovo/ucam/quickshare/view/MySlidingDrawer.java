/*
 * SlidingDrawer that restricts which touches it intercepts. Touches inside any excluded child view
 * are never intercepted. When a touch view id is set, a press can start sliding only inside that
 * child. Both checks compare the touch point with the child's bounds in screen coordinates.
 */
package com.ixvovo.ucam.quickshare.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

public class MySlidingDrawer extends SlidingDrawer {
	/**
	 * 0 means no restriction on where a press may start; any other value is the id of a child
	 * view.
	 */
	private int touchViewId = 0;
	private int[] excludedViewIds = null;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchViewId(int touchViewId) {
		this.touchViewId = touchViewId;
	}

	/**
	 * The hit rect is relative to the view's parent, so it is offset by the parent's screen
	 * position. For example, hit-rect left 10 in a parent at screen x 50 gives left 60.
	 */
	public Rect getScreenRect(View view) {
		Rect rect = new Rect();
		int[] location = new int[2];
		View locationView = view;
		if (view.getParent() instanceof View)
			locationView = (View) view.getParent();
		locationView.getLocationOnScreen(location);
		view.getHitRect(rect);
		rect.offset(location[0], location[1]);
		return rect;
	}

	public void setExcludedViewIds(int ids[]) {
		excludedViewIds = ids;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean b = false;
		int location[] = new int[2];

		// convert point to screen coordinates
		int xx = (int) event.getX();
		int yy = (int) event.getY();
		this.getLocationOnScreen(location);
		xx += location[0];
		yy += location[1];

		// not intercept when touch on excluded views
		if (excludedViewIds != null) {
			// Each id must resolve to a view under this drawer, because getScreenRect dereferences
			// it.
			for (int viewId : excludedViewIds)
				if (getScreenRect(this.findViewById(viewId)).contains(xx, yy))
					return false;
		}

		// check DOWN actions only, i.e. judging whether starts sliding or not
		if (event.getAction() == MotionEvent.ACTION_DOWN && touchViewId != 0) {
			if (getScreenRect(this.findViewById(touchViewId)).contains(xx, yy)) {
				b = super.onInterceptTouchEvent(event);
			} else {
				b = false;
			}
		} else {
			// Moves, releases, and any press when no touch view is set get the drawer's normal
			// interception.
			b = super.onInterceptTouchEvent(event);
		}
		return b;
	}

}
