/*
 * Animates between two android.graphics.Matrix values by interpolating their nine entries over 200
 * ms, delivering a new Matrix to the listener on each animator frame. Starting again cancels the
 * running animator first.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a matrix to a target matrix over a short time, value by value, handing each step to the
 * listener. A new animation replaces the running one.
 */
public class MatrixAnimation {
    private static final long DURATION_MS = 200;

    public interface OnRefreshListener {
        void onRefresh(Matrix mat);
    }

    private ValueAnimator mAnimator = null;

    public void startAnimation(Matrix from, Matrix to, final OnRefreshListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float[] start = new float[9];
        final float[] end = new float[9];
        // Values are copied here, so later changes to from or to do not alter a running animation.
        from.getValues(start);
        to.getValues(end);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Each entry is interpolated on its own: an entry going from 1 to 3 is 2 at
                    // fraction 0.5.
                    values[i] = start[i] + (end[i] - start[i]) * fraction;
                }
                // A fresh Matrix is built each frame, so the listener may keep it.
                Matrix matrix = new Matrix();
                matrix.setValues(values);
                if (listener != null) {
                    listener.onRefresh(matrix);
                }
            }
        });
        mAnimator.start();
    }
}
