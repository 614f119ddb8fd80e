/*
 * A vertical slide switch whose knob sits at the bottom of the padded area when on and at the top
 * when off. Drags move the knob through updatePosition. setOn notifies a listener and starts an
 * animation, and onDraw moves the knob at 200 px/s until it reaches its end. The position, its
 * limit and the animation start time are static, so every Switcher shares them.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Switcher extends ImageView implements View.OnTouchListener {
    public boolean on = true;
    private boolean touchable = true;
    private SwitcherListener switcherListener;

    public static int mPosition = 0;
    public static int maxPosition;

    private static final int ANIMATION_SPEED = 200; // pixels/sec

    public static long animStartTime = -1;
    private int animStartPosition;

    private void startAnimation() {
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        animStartPosition = mPosition;
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updatePosition(MotionEvent event, int slotSize) {
        if (touchable) {
            Drawable slide = getDrawable();
            int slideSize = slide.getIntrinsicHeight();
            // maxPosition is the travel room: the inner height minus the knob height. The knob
            // centre follows the finger, shifted up by slotSize when it is positive, and the
            // result is clamped to 0..maxPosition.
            maxPosition = getHeight() - getPaddingTop() - getPaddingBottom() - slideSize;

            int y = (int) event.getY();
            if (slotSize > 0) {
                mPosition = y - slotSize - getPaddingTop() - slideSize / 2;
            } else {
                mPosition = y - getPaddingTop() - slideSize / 2;
            }
            if (mPosition < 0)
                mPosition = 0;
            if (mPosition > maxPosition)
                mPosition = maxPosition;

            invalidate();
        }
    }

    public void setSwitcherListener(SwitcherListener listener) {
        this.switcherListener = listener;
    }

    public void setOn(boolean isOn) {
        try {
            // Nothing changes when the value is the same or the switch is locked, yet the finally
            // block starts an animation in every case. The listener is told before on is updated.
            if (on != isOn && touchable) {
                if (null != switcherListener) {
                    switcherListener.onSwitchChanged(this, isOn);
                }
                on = isOn;
            }
        } finally {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable slide = getDrawable();
        int h = slide.getIntrinsicHeight();
        int w = slide.getIntrinsicWidth();
        // A drawable with no intrinsic size is not drawn.
        if ((w == 0) || (h == 0)) {
            return;
        }

        int slideSize = h;
        int posSize = getHeight() - getPaddingTop() - getPaddingBottom() - slideSize;

        boolean animating = false;
        if (animStartTime != -1) {
            animating = true;
            long now = AnimationUtils.currentAnimationTimeMillis();
            int delta = (int) (now - animStartTime);
            // The knob moves from where the animation began, down when on and up when off. For
            // example, 250 ms gives 250 * 200 / 1000 = 50 px; it stops once the end is reached.
            mPosition = animStartPosition + (on ? delta : -delta) * ANIMATION_SPEED / 1000;
            if (mPosition < 0)
                mPosition = 0;
            if (mPosition > posSize)
                mPosition = posSize;
            animating = (mPosition == (on ? posSize : 0) ? false : true);
        } else if (!isPressed()) {
            mPosition = on ? posSize : 0;
        }

        int top = getPaddingTop() + mPosition;
        int left = (getWidth() - w - getPaddingLeft() - getPaddingRight()) / 2;

        int sc = canvas.getSaveCount();
        canvas.save();
        canvas.translate(left, top);

        slide.draw(canvas);
        canvas.restoreToCount(sc);

        // invalidate() requests the next frame while the knob is moving; reaching the end resets
        // the start time to -1.
        if (animating) {
            invalidate();
        } else {
            animStartTime = -1;
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Touches go to this view's own handling and are always consumed.
        onTouchEvent(event);
        return true;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
