/*
 * A horizontal pager: onLayout places each LinearLayout page one group width apart, and the
 * group's x scroll picks the page in view. Touches go to a gesture detector and are also tracked
 * here. A move reports the page under the centre, and lifting the finger snaps to the nearest page
 * through scrollToPage. scrollToPage animates with a Scroller that computeScroll advances each
 * frame, then updates currentPage and the cached currentPageView.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

public class HelpViewGroup extends ViewGroup{
	private Scroller mScroller;
	/**
	 * Pages added through addPage, kept so removeAllViews can empty each one.
	 */
	private ArrayList pageViews = new ArrayList();
	private GestureDetector gestureDetector;
	OnHelpPageListener pageListener;
	
	int currentPage;
	private LinearLayout currentPageView = null;
	
	private void initScroller(Context context){
		mScroller = new Scroller(context);
		// The gesture listener is given this group.
		gestureDetector = new GestureDetector(new GestureListener(this));
	}
	public HelpViewGroup(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initScroller(context);
 	}
	
	//to add a page to viewgroup
	public void addPage(LinearLayout pageview, Context context) {
		pageViews.add(pageview);
		addView(pageview);
	}
	
	public void setPageListener(OnHelpPageListener pageListener){
		this.pageListener = pageListener;
	}
	
	/**
	 * Returns false when no child exists at currentPage.
	 */
	public boolean updateCurrentPage(){
		currentPageView = (LinearLayout) getChildAt(currentPage);
		
		return currentPageView != null;
	}
	
	public void scrollToPage(int pageIndex, String swipeAnimationType) {
		// The index is capped at the child count.
		int newCurrent= Math.min(pageIndex,
				getChildCount());
		
		// Focus is dropped only when leaving the page that holds it.
		if(getFocusedChild() != null && newCurrent != currentPage && getFocusedChild() == getChildAt(currentPage)){
			getFocusedChild().clearFocus();	
		}
		final int newX = getWidth() * newCurrent;
		final int delta = newX - getScrollX();

		// The duration is two milliseconds per pixel; e.g. width 480 from scrollX 0 to page 1
		// gives delta 480 and 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener is told before currentPage changes, so it can still read the old page.
		if (pageListener != null) {
			pageListener.onPageChanged(newCurrent, swipeAnimationType);
		}

		currentPage = newCurrent;
		
		updateCurrentPage();
	}
  
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i <getChildCount(); i++) {
			// Every child must be a LinearLayout, as addPage adds, or the cast fails.
			LinearLayout child = (LinearLayout) getChildAt(i);
			int childCount = child.getChildCount();
			child.measure(r-l, b-t);
			
			int childrenHeight = 0;
			for(int k = 0; k < childCount; k++){
				childrenHeight += child.getChildAt(k).getMeasuredHeight();
			}
			
			// The top offset centres the page content vertically; e.g. height 800 and children
			// totalling 500 give 150, and the page still ends at the bottom.
			int h = (getHeight()- childrenHeight)/2;
			child.layout(getWidth() * i, h, getWidth() + getWidth() * i, getHeight());
		}
	}
	
	private float touchDownX = 0;
	private boolean leftEdgeHit = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	 
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			String swipeAnimationType = "0";

			float x = event.getX();
			if(currentPage > 0){
				// Past the first page, the first leftward lift keeps type "0" and sets
				// leftEdgeHit; later lifts give "1". Page 0 resets the flag.
				if((touchDownX > x) && !leftEdgeHit){
					leftEdgeHit = true;
				}else{
					swipeAnimationType = "1";
				}
			}else {
				leftEdgeHit = false;
			}
			snapToNearestPage(swipeAnimationType);
			break;
		case MotionEvent.ACTION_MOVE:
			// This is the page whose area holds the view centre; e.g. width 480 and scrollX 300
			// give (300+240)/480 = 1.
			int whichScreen = (getScrollX() + (getWidth() / 2)) / getWidth();
			int newScreen = Math.min(whichScreen, getChildCount());
			if(pageListener != null)
				pageListener.onPageChanged(newScreen, "0");
			currentPage = newScreen;
			
			updateCurrentPage();
			break;
		}

		// Every event is consumed.
		return true;
	}
	
	@Override
	public void removeAllViews(){
		int count = getChildCount();
		
		// With no children it returns before pageViews is emptied.
		if(count == 0)
			return;
		removeViews(0, count);
		
		count = pageViews.size();
		
		if(count == 0)
			return;
		for(int i = count-1; i >= 0; i--){
			LinearLayout page = (LinearLayout) pageViews.get(i);
			if(page != null){
				page.removeAllViews();
			}else
				continue;
		}
		pageViews.clear();
	}
	
	private void snapToNearestPage(String swipeAnimationType) {
		// Uses the same centre rule as a move, so a page is chosen once more than half of it is in
		// view.
		int centerX = (getWidth() / 2) + getScrollX();
		int swipePageIndex = (int) centerX / getWidth();

		scrollToPage(swipePageIndex, swipeAnimationType);
	}
	
	public HelpViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		initScroller(context);
	}
	public HelpViewGroup(Context context){
		super(context);
		initScroller(context);
	}

}
