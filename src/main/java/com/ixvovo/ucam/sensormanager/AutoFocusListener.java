/*
 * Turns sensor focus callbacks into FocusOverlayManager actions. A motion-settled callback
 * triggers autofocus when the manager can focus, the optional OnAutoFocusListener agrees, and
 * dynamic focus is on. A movement-start callback calls onShutterUp. Turning dynamic focus off
 * disables both paths.
 */
package com.ixvovo.ucam.sensormanager;

import android.os.Handler;
import android.os.Message;

import com.ixvovo.ucam.FocusOverlayManager;

public class AutoFocusListener implements CameraSensorManager.CameraSensorAutoFocusListener {

    private static final String TAG = "AutoFocusListener";
    private static final int CANCEL_FOCUS_DELAY_TIME = 3000;

    private FocusOverlayManager mFocusManager = null;
    private OnAutoFocusListener mOnAutoFocusListener = null;
    /**
     * The default Handler constructor binds it to the looper of the thread that builds this
     * listener.
     */
    private Handler mHandler = new MyHandler();
    private boolean mIsDynamicFocus = true;
    private final int MSG_CANCAL_FOCUS = 1;

    public AutoFocusListener(FocusOverlayManager fm) {
        mFocusManager = fm;
    }

    public void setDynamicFocus(boolean value) {
        mIsDynamicFocus = value;
    }

    @Override
    public void onAutoFocus() {
        // A null OnAutoFocusListener counts as agreeing to focus.
        if ((mFocusManager != null && mFocusManager.canDoFocus())
                && (mOnAutoFocusListener == null || mOnAutoFocusListener.isNeedFocus())
                && mIsDynamicFocus) {
            mFocusManager.handleAutoFocus(0, false);
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (mIsDynamicFocus && mFocusManager != null) {
            mFocusManager.onShutterUp();
        }
    }

    public void setListener(OnAutoFocusListener listener) {
        mOnAutoFocusListener = listener;
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Assumes a non-null focus manager when this message arrives.
            case MSG_CANCAL_FOCUS:
                mFocusManager.clearFocusUI();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Optional veto checked before each sensor-triggered focus.
     */
    public interface OnAutoFocusListener {
        public boolean isNeedFocus();
    }

}
