/*
 * A FrameLayout that lets one registered listener see every touch event that reaches it before the
 * event goes through normal dispatch to its children. The listener only observes: the event is
 * always passed on to the FrameLayout implementation afterwards, and that result is what gets
 * returned.
 */
package com.ixvovo.uphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class TouchFrameLayout extends FrameLayout {
    interface onTouchFrameLayoutTouch{
        void onTouchFrameLayoutTouch(MotionEvent event);
    }
    private onTouchFrameLayoutTouch mTouchListener = null;
    public TouchFrameLayout(Context context) {
        super(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(onTouchFrameLayoutTouch listener){
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no listener set, this behaves exactly like a plain FrameLayout.
        if(null != mTouchListener){
            mTouchListener.onTouchFrameLayoutTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
