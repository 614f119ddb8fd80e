package com.ixvovo.ucam.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY) from one angle to another,
 * pushing it back by up to depthZ; reverse moves it away as it turns, otherwise it comes back.
 * The seven-argument form also moves it by endZ more in depth over the run.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final float mEndZ;
    /**
     * Made in initialize, so applyTransformation must not run before initialize has.
     */
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse) {
        this(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse, 0);
    }

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse, float endZ) {
        mEndZ = endZ;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save/restore keeps this frame's translate and rotate from carrying into the next frame.
        mCamera.save();
        // With reverse the depth goes 0 to depthZ, otherwise depthZ to 0, and endZ adds 0 to endZ.
        // For example, depthZ 300, not reversed, at time 0.5 gives 150 plus endZ/2.
        mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime)
                + mEndZ * interpolatedTime);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moves the pivot to the origin before the camera's turn and back after it, so the view
        // turns about (centerX, centerY), not its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
