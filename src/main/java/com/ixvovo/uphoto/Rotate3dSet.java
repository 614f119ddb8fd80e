/*
 * Flips `view` out and `container` in using two 3D rotations. The view's animation runs 0 to -75
 * degrees for 500 ms. When it starts, a posted Runnable makes the container visible, raises it
 * above its siblings and runs it 90 to 0 degrees for 750 ms. Both animations use fillAfter, so
 * each view keeps its final transform once its animation ends.
 */
package com.ixvovo.uphoto;

import android.view.View;
import android.view.animation.Animation;

import com.ixvovo.ucam.utils.Rotate3dAnimation;

public class Rotate3dSet {
    //旋转设置界面
    public void applyRotation(final View container, final View view) {
        // 设置3D旋转动作
        float centerY = view.getHeight()/2.0f;
        final float width = view.getWidth();
        final float magification = 300.0f;
        // The depth value is the view width times cos(75°), about 0.2588 × width; for a 400 px
        // wide view this is about 103.5.
        float newZ = (float) (width * Math.cos(Math.toRadians(75)));
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, -75, 0, centerY, magification, true, newZ);
        rotation.setDuration(500);
        rotation.setFillAfter(true);

        // 设置动画事件监听。
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                // 此时需要对container进行显示的处理。
                container.post(new DisplayView(container));
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the view has turned away, its click listener is dropped so it no longer
                // reacts to taps.
                view.setOnClickListener(null);
            }
        });
        view.startAnimation(rotation);//开始运算
    }
    private final class DisplayView implements Runnable {
        private final View mContainer;
        public DisplayView(View container) {
            mContainer = container;
        }
        public void run() {
            //显示设置界面并转动
            mContainer.setVisibility(View.VISIBLE);
            // getRight() is the right edge in parent coordinates, so this equals half the width
            // only when the container's left edge is at 0.
            float centerX = mContainer.getRight()/2.0f;
            float centerY = mContainer.getHeight()/2.0f;
            mContainer.requestFocus();
            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 300.0f, false,0);
            rotation.setDuration(750);
            rotation.setFillAfter(true);
            // Raising the container in its parent makes it draw over the rotated view.
            mContainer.bringToFront();
            mContainer.startAnimation(rotation);
        }
    }
}
