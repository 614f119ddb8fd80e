/*
 * Listener for a sliding gesture: a start notice, then an end notice whose event carries one
 * integer.
 */
package com.ixtanex.smartcut.widget;

public interface SlidingEvent {
	
	static public class SlidingMotionEvent {
		public int intParam;
	}
	
	public void onSlidingStart();
	public void onSlidingEnd(SlidingMotionEvent event);
}
