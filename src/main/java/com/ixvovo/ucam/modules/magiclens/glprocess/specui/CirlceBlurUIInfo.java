/*
 * Turns touch gestures on the preview into settings for a circular blur. A one-finger drag that
 * starts inside the bounds of the TouchView's current path moves the blur center, and a two-finger
 * pinch grows or shrinks the radius. Each change goes to the TouchView, which rebuilds its
 * outline, and to MagiclensDataProcess: the center through setTouchPosition and the radius through
 * the shared CircleBlurParam. initialize resets the mode, the param, the center and the path, and
 * caps the radius at the surface width.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixvovo.ucam.modules.magiclens.filtershade.CircleBlurParam;
import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;

public class CirlceBlurUIInfo extends SpecFilterUIInfo {
    /**
     * One param object is mutated in place and handed to setFilterSpecParam again after each
     * change.
     */
    private CircleBlurParam mCircleBlurParam = new CircleBlurParam();
    private TouchView mTouchView;
    public CirlceBlurUIInfo(TouchView touchView, MagiclensDataProcess dataProcess) {
        super(dataProcess);
        mTouchView = touchView;
    }

    /**
     * Moves the drawn outline and the render center together so they stay aligned.
     */
    public void setTouchviewAndRenderPosition(float x, float y) {
        mTouchView.setCenter(x, y);
        mDataProcess.setTouchPosition(x, y);
    }

    // Move modes: 0 = none, 1 = drag, 2 = pinch zoom
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Masking drops the pointer-index bits, so pointer down and up match whichever finger
        // caused them.
        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Touches outside the outline's bounds leave the mode unchanged, so later moves do
                // nothing until a new down lands inside.
                if (isStartDragging(x, y)) {
                    mMoveMode = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                mMoveMode = 0;
                break;
            // Lifting either finger ends the gesture, and the remaining finger does not resume
            // dragging until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                mMoveMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline spacing, so the first move changes the radius only by how far the
                // fingers moved after the second one landed.
                mLastDistance = spacing(event);
                mMoveMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveMode == 1) {
                    setTouchviewAndRenderPosition(x, y);
                    mDataProcess.setTouchPosition(x, y);
                } else if (mMoveMode == 2) {
                    float newDistance = spacing(event);
                    // The radius grows by the change in spacing: radius 100, last spacing 200 and
                    // new spacing 230 give 130, which is then clamped to 20 through mMaxRange.
                    mCircleBlurParam.setRadius(mCircleBlurParam.getRadius() + newDistance
                            - mLastDistance);
                    if (mCircleBlurParam.getRadius() < 20) {
                        mCircleBlurParam.setRadius(20f);
                    } else if ( mCircleBlurParam.getRadius() > mMaxRange) {
                        mCircleBlurParam.setRadius(mMaxRange);
                    }
                    mTouchView.setRadius(mCircleBlurParam.getRadius());
                    mLastDistance = newDistance;
                    mDataProcess.setFilterSpecParam(mCircleBlurParam);
                }
                break;
        }
        // The path is rebuilt after every event, including those that change nothing.
        mTouchView.regeneratePath();
        return true;
    }

    /**
     * The hit test uses the path's bounding rectangle, so its corners count as inside; with no
     * path yet it returns false.
     */
    private boolean isStartDragging(float x, float y) {
        boolean isStartDrag = false;
        Path currentPath = mTouchView.getCurrentPath();
        if (currentPath != null) {
            RectF rectF = new RectF();
            currentPath.computeBounds(rectF, false);
            if (rectF.contains(x, y)) {
                isStartDrag = true;
            }
        }
        return isStartDrag;
    }

    @Override
    public void initialize(int width, int height) {
        mMoveMode = 0;
        mMaxRange = width;
        mCircleBlurParam.reset(width, height);
        mDataProcess.setFilterSpecParam(mCircleBlurParam);
        mTouchView.setRadius(mCircleBlurParam.getRadius());
        mTouchView.resetCenter(width, height);
        mTouchView.regeneratePath();
    }
}
