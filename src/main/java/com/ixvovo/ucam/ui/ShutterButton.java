package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter: pressing it asks for focus, a click takes the picture. The release is reported
 * after the click, so a capture isn't cancelled by the focus ending first.
 */
public class ShutterButton extends RotateImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        // Only real changes of the pressed state are reported; other drawable state changes are
        // ignored.
        if (pressed != mOldPressed) {
            if (!pressed) {
                // performClick runs after the state change; report the release after it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // pressed is always false here, because only releases are posted.
                        callShutterButtonFocus(pressed);
                    }
                });
            } else {
                callShutterButtonFocus(pressed);
            }
            // The new state is stored at once, not when the posted release runs, so a fresh press
            // before that still counts as a change.
            mOldPressed = pressed;
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // A click while the button is not visible takes no picture. The base performClick still
        // runs, and its result is returned either way.
        if (mListener != null && getVisibility() == VISIBLE) {
            mListener.onShutterButtonClick();
        }
        return result;
    }
}
