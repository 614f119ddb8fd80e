/*
 * Turns touch gestures into settings for a rectangular blur held in a RectBlurParam. A one-finger
 * drag that starts inside the bounds of the TouchView path moves the center, and a two-finger
 * gesture both rotates the blur angle and changes its range. Each change goes to the TouchView,
 * which redraws, and to MagiclensDataProcess through setTouchPosition or setFilterSpecParam.
 * initialize resets the param and the view and caps the range at the surface width.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixvovo.ucam.modules.magiclens.filtershade.RectBlurParam;
import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;

public class RectBlurUIInfo extends SpecFilterUIInfo {
    private RectBlurParam mRectBlurParam = new RectBlurParam();
    private TouchView mTouchView;

    public RectBlurUIInfo(TouchView touchView, MagiclensDataProcess dataProcess) {
        super(dataProcess);
        mTouchView = touchView;
    }

    private void setTouchviewAndRenderPosition(float x, float y) {
        mTouchView.setCenter(x, y);
        mDataProcess.setTouchPosition(x, y);
    }

    // Move modes: 0 = none, 1 = drag, 2 = pinch zoom/rotate
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                if (isStartDragging(x, y)) {
                    mMoveMode = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                mMoveMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mMoveMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastDistance = spacing(event);
                // The angle baseline is taken along with the distance, so rotation is measured
                // from where the fingers were when the second one landed.
                mLastAngle = calcAngle(event);
                mMoveMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveMode == 1) {
                    setTouchviewAndRenderPosition(x, y);
                    mDataProcess.setTouchPosition(x, y);
                } else if (mMoveMode == 2) {
                    float newDistance = spacing(event);
                    float newAngle = calcAngle(event);
                    // The angle moves by the old finger angle minus the new one, then is wrapped
                    // once into 0 to 2π: 6.2 plus a step of 0.2 gives 6.4, which becomes about
                    // 0.117.
                    float tmpAngle = mRectBlurParam.getAngle() + mLastAngle - newAngle;
                    if (tmpAngle > Math.PI * 2){
                        tmpAngle = (float) (tmpAngle - Math.PI * 2);
                    } else if (tmpAngle < 0) {
                        tmpAngle = (float) (tmpAngle + Math.PI * 2);
                    }
                    mRectBlurParam.setAngle(tmpAngle);
                    // The range follows the change in finger spacing, like the circle radius, and
                    // is clamped to 20 through mMaxRange.
                    float range = mRectBlurParam.getRange() + newDistance - mLastDistance;
                    if (range < 20) {
                        range = 20f;
                    } else if (range > mMaxRange) {
                        range = mMaxRange;
                    }
                    mRectBlurParam.setRange(range);
                    mTouchView.setAngle(mRectBlurParam.getAngle());
                    // The view draws the range as its radius.
                    mTouchView.setRadius(mRectBlurParam.getRange());
                    mDataProcess.setFilterSpecParam(mRectBlurParam);
                    // Both baselines advance, so the next move applies only its own increment.
                    mLastDistance = newDistance;
                    mLastAngle = newAngle;
                }
                break;
        }
        mTouchView.regeneratePath();
        return true;
    }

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

    /**
     * Gives the angle of the vector from pointer 1 to pointer 0 in the range (0, 2π]: atan2 is
     * lifted into 0 to 2π, reflected, then turned by π. With pointer 0 straight to the right of
     * pointer 1 this gives atan2 0, then 2π, then 3π, and finally π. It reads pointer 1, so it is
     * only called on pointer down and in mode 2.
     */
    private float calcAngle(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        float angle = (float) (Math.atan2(y, x));
        if(y < 0) angle += 2 * Math.PI;
        angle = (float) (2 * Math.PI - angle);
        angle += Math.PI;
        if (angle > Math.PI * 2) {
            angle -= Math.PI * 2;
        }
        return angle;
    }

    @Override
    public void initialize(int width, int height) {
        mMoveMode = 0;
        // The range upper bound is the surface width.
        mMaxRange = width;
        mRectBlurParam.reset(width, height);
        mDataProcess.setFilterSpecParam(mRectBlurParam);
        mTouchView.setRadius(mRectBlurParam.getRange());
        mTouchView.setAngle(mRectBlurParam.getAngle());
        mTouchView.resetCenter(width, height);
        mTouchView.regeneratePath();
    }
}
