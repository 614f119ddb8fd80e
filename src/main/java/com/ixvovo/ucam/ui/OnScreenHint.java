/*
 * Puts a padded, white-on-dark TextView into its own window near the bottom centre of the screen,
 * a window that takes neither focus nor touches. makeText builds the view and window parameters.
 * show adds the window and cancel removes it, both posted to the main thread and guarded by a
 * shown flag so that repeated calls do nothing.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A hint shown over the screen like a Toast, but until cancel() is called.
 */
public class OnScreenHint {
    /**
     * All window changes go through this main-looper handler, so show and cancel can be called
     * from any thread and take effect in call order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final TextView mView;
    /**
     * Only read and written inside the posted runnables, so only the main thread touches it.
     */
    private boolean mShown;

    private OnScreenHint(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = new TextView(context);
        // 12 dp of padding in pixels, for example 24 px at density 2. The window sits four
        // paddings above the bottom edge.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        mView.setPadding(pad, pad, pad, pad);
        mView.setBackgroundColor(0xCC000000);
        mView.setTextColor(0xFFFFFFFF);
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Neither focusable nor touchable, so keys and touches pass to the window underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mParams.y = 4 * pad;
        mParams.setTitle("OnScreenHint");
    }

    public static OnScreenHint makeText(Context context, CharSequence text) {
        OnScreenHint hint = new OnScreenHint(context);
        hint.mView.setText(text);
        return hint;
    }

    public void setText(CharSequence text) {
        mView.setText(text);
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Adding a view that is already attached would throw, so the flag keeps a second
                // show from adding it again.
                if (!mShown) {
                    mWindowManager.addView(mView, mParams);
                    mShown = true;
                }
            }
        });
    }

    public void cancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShown) {
                    mWindowManager.removeView(mView);
                    mShown = false;
                }
            }
        });
    }
}
