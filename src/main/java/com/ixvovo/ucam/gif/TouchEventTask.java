package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/** Starts dragging the frame under a touch-down: a floating copy of it follows the finger. */
class TouchEventTask implements Runnable {
    private final MyGallery mGallery;
    private final int mX, mY, mRawX, mRawY;

    TouchEventTask(MyGallery gallery, MotionEvent event) {
        mGallery = gallery;
        mX = (int) event.getX();
        mY = (int) event.getY();
        mRawX = (int) event.getRawX();
        mRawY = (int) event.getRawY();
    }

    @Override
    public void run() {
        MyGallery g = mGallery;
        int item = g.pointToPosition(mX, mY);
        g.dragItem = item;
        if (item == AdapterView.INVALID_POSITION) {
            return;
        }
        View child = g.getChildAt(item - g.getFirstVisiblePosition());
        Object frame = g.getAdapter().getItem(item);
        if (child == null || !(frame instanceof Bitmap)) {
            g.dragItem = -1;
            return;
        }
        g.lastPosition = item;
        g.touchOffsetX = mX - child.getLeft();
        g.touchOffsetY = mY - child.getTop();
        g.windowOffsetX = mRawX - mX;
        g.windowOffsetY = mRawY - mY;
        g.dragWidth = child.getWidth();
        g.dragHeight = child.getHeight();
        g.scrollEdge = g.getWidth();
        g.dragBitmap = ((Bitmap) frame).copy(Bitmap.Config.ARGB_8888, false);
        g.showDragView(g.dragBitmap, mX, mY);
    }
}
