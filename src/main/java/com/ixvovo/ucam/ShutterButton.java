/*
 * An image button that reports press changes and clicks to a CameraEventListener; with no listener
 * set, nothing is reported.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;

public class ShutterButton extends RotateImageView {
    private boolean wasPressed;
    private CameraEventListener shutterListener;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void notifyPressed(boolean pressed) {
        if (shutterListener != null) {
            shutterListener.onShutterPressed(this, pressed);
        }
    }

    /**
     * Hook the shutter button up to an event listener.
     */
    public void setShutterListener(CameraEventListener shutterListener) {
        this.shutterListener = shutterListener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // Only real transitions are reported, tracked in wasPressed. A press is delivered at once,
        // while a release is posted to the view's message queue, so it arrives after the current
        // state change has finished.
        if (pressed != wasPressed) {
            if (!pressed) { // unpressed, delay the notification
                post(new ShutterPressTask(this, pressed));
            } else {
                notifyPressed(pressed);
            }
            wasPressed = pressed;
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (shutterListener != null) {
            // The listener hears of the click after the normal click handling, and super's return
            // value is passed on.
            shutterListener.onShutterClick(this);
        }
        return result;
    }
}
