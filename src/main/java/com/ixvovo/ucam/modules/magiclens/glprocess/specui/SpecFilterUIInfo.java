package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import android.view.MotionEvent;

import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;

/**
 * Touch handling of an effect on the lens view. This base is the one for effects that take no
 * touch input: it ignores touches. Subclasses move the effect's centre, radius or angle and hand
 * them to the data process.
 */
public class SpecFilterUIInfo {
    protected MagiclensDataProcess mDataProcess;
    /** 0 = none, 1 = drag, 2 = two-finger pinch/rotate */
    protected int mMoveMode = 0;
    protected float mLastDistance = 0;
    protected float mLastAngle = 0;
    protected float mMaxRange = 0;

    public SpecFilterUIInfo(MagiclensDataProcess dataProcess) {
        mDataProcess = dataProcess;
    }

    /**
     * Sets the handler up for a lens view of this size.
     */
    public void initialize(int width, int height) {
        // Any gesture in progress is dropped.
        mMoveMode = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes on to other handlers.
        return false;
    }

    /**
     * Distance between the first two pointers.
     */
    protected float spacing(MotionEvent event) {
        // With fewer than two pointers it returns 0, which avoids asking for a second pointer that
        // is not there.
        if (event.getPointerCount() < 2) return 0;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
