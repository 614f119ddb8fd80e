/*
 * Turns gestures on GridViewSpecial into vertical scrolling and item callbacks: drags scroll the
 * grid directly, flings start a Scroller limited to the grid's scroll range, and taps or long
 * presses map the touch point to an item index before calling the grid's callback.
 */
package com.ixvovo.ucam.gif;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/** Scroll, fling, tap and long press on GridViewSpecial. */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GridViewSpecial mGrid;

    GestureListener(GridViewSpecial grid) {
        mGrid = grid;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching while a fling is still running stops the scroll where it is, so a tap can halt
        // a moving list.
        if (mGrid.mScroller != null && !mGrid.mScroller.isFinished()) {
            mGrid.mScroller.forceFinished(true);
            return false;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mGrid.scrollBy(0, (int) distanceY);
        mGrid.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mGrid.mScroller = new Scroller(mGrid.getContext());
        // Only the y axis moves; the velocity is negated so a swipe scrolls the content the way
        // the finger went, and the range is 0 to mMaxScrollY, floored at 0.
        mGrid.mScroller.fling(0, mGrid.getScrollY(), 0, (int) -velocityY, 0, 0, 0,
                Math.max(0, mGrid.mMaxScrollY));
        mGrid.computeScroll();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int index = mGrid.getItemAt(e.getX(), e.getY());
        // Only indices within 0..mCount-1 reach the callback; a point off any item is ignored.
        if (index >= 0 && index < mGrid.mCount) {
            mGrid.callback.onItemTapped(index);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int index = mGrid.getItemAt(e.getX(), e.getY());
        if (index >= 0 && index < mGrid.mCount) {
            mGrid.callback.onItemLongPressed(index);
        }
    }
}
