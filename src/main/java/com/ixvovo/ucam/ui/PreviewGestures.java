/*
 * Routes each touch sequence on the preview either to the views over it or to camera actions.
 * dispatchTouch decides at ACTION_DOWN who owns the sequence. For the preview it feeds every event
 * to a GestureDetector, whose single tap goes to the module with the current overlay. When a
 * ZoomRenderer is set, events also go to the ScaleGestureDetector for pinch, or to slide() for a
 * one-finger drag. The shared mMode field ties these together: it is set at down, switched to zoom
 * by either zoom path so the tap is dropped, and reset at up or cancel.
 */
package com.ixvovo.ucam.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touches on the preview into camera actions: a tap goes to the module's onSingleTapUp, and
 * zoom goes through the ZoomRenderer, by pinching (ZOOM_TYPE_PINCH) or by sliding one finger up and
 * down (ZOOM_TYPE_SLIDE). Touches that start on a touch receiver (buttons and bars over the
 * preview) are left to those views; the force-focus view gets its touches and still focuses on a
 * tap.
 */
public class PreviewGestures implements ScaleGestureDetector.OnScaleGestureListener {
    public static final int ZOOM_TYPE_NONE = 0;
    public static final int ZOOM_TYPE_SLIDE = 1;
    public static final int ZOOM_TYPE_PINCH = 2;

    /**
     * MODE_NONE holds between sequences, MODE_RECEIVER marks a sequence left to a touch receiver,
     * and MODE_ZOOM marks one in which zoom has started.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PREVIEW = 1;
    private static final int MODE_RECEIVER = 2;
    private static final int MODE_ZOOM = 3;

    private final CameraModule mModule;
    /**
     * Null means no zoom; dispatchTouch then only detects taps.
     */
    private ZoomRenderer mZoom;
    private RenderOverlay mOverlay;
    private final ScaleGestureDetector mScale;
    private final GestureDetector mGestureDetector;
    /**
     * Not checked for duplicates; clearTouchReceivers(View) removes a single occurrence.
     */
    private final List<View> mReceivers = new ArrayList<View>();
    private View mForceFocusView;
    private boolean mEnabled = true;
    private int mZoomType = ZOOM_TYPE_PINCH;
    private int mMode = MODE_NONE;
    /**
     * True for a sequence that began on the force-focus view; its events still reach the
     * detectors, but dispatchTouch returns false so the view gets them too.
     */
    private boolean mForceFocus;
    private final int mTouchSlop;
    /**
     * Down Y for the slide threshold; mLastX and mLastY hold the previous point for zoom deltas.
     */
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * Scratch rectangle reused by isInside.
     */
    private final Rect mRect = new Rect();

    public PreviewGestures(Activity activity, CameraModule module, ZoomRenderer zoom) {
        mModule = module;
        mZoom = zoom;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mScale = new ScaleGestureDetector(activity, this);
        mGestureDetector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // On ACTION_UP this runs before dispatchTouch resets mMode, so a finger
                        // lifted after zooming does not count as a tap.
                        if (mMode == MODE_ZOOM) {
                            return false;
                        }
                        return mModule.onSingleTapUp(mOverlay, (int) e.getX(), (int) e.getY());
                    }
                });
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setZoomType(int type) {
        mZoomType = type;
    }

    public void setZoom(ZoomRenderer zoom) {
        mZoom = zoom;
    }

    public void setEmptyZoom() {
        mZoom = null;
    }

    public boolean isEmptyZoom() {
        return mZoom == null;
    }

    public void addTouchReceiver(View v) {
        if (v != null) {
            mReceivers.add(v);
        }
    }

    public void clearTouchReceivers() {
        mReceivers.clear();
    }

    public void clearTouchReceivers(View v) {
        mReceivers.remove(v);
    }

    public void setForceFocusView(View v) {
        mForceFocusView = v;
    }

    /**
     * @return true when the event was taken here; false lets the views under it have it
     */
    public boolean dispatchTouch(MotionEvent m) {
        if (!mEnabled) {
            return false;
        }
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mForceFocus = isInside(m, mForceFocusView);
            // The force-focus view is checked first, so it wins over a receiver under the same
            // point.
            mMode = !mForceFocus && isInReceiver(m) ? MODE_RECEIVER : MODE_PREVIEW;
            mDownY = mLastY = m.getY();
            mLastX = m.getX();
        }
        // MODE_NONE is left after an up or cancel, so events arriving before the next down pass
        // through.
        if (mMode == MODE_RECEIVER || mMode == MODE_NONE) {
            return false;
        }
        mGestureDetector.onTouchEvent(m);
        if (mZoom != null && mZoomType == ZOOM_TYPE_PINCH) {
            mScale.onTouchEvent(m);
        } else if (mZoom != null && mZoomType == ZOOM_TYPE_SLIDE) {
            slide(m);
        }
        // Slide zoom has no detector to end it, so the zoom is closed here; pinch gets onScaleEnd
        // from ScaleGestureDetector.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mMode == MODE_ZOOM && mZoomType == ZOOM_TYPE_SLIDE && mZoom != null) {
                mZoom.onScaleEnd();
            }
            mMode = MODE_NONE;
        }
        return !mForceFocus;
    }

    private void slide(MotionEvent m) {
        if (m.getActionMasked() != MotionEvent.ACTION_MOVE || m.getPointerCount() != 1) {
            return;
        }
        if (mMode != MODE_ZOOM) {
            // Zoom waits until the finger has moved past the slop from its down point, e.g. slop
            // 16 and down at y 300: y 310 is ignored and y 320 starts zoom. The first delta is
            // then measured from the down point, here 20.
            if (Math.abs(m.getY() - mDownY) <= mTouchSlop) {
                return;
            }
            mMode = MODE_ZOOM;
            mZoom.onScaleBegin();
        }
        mZoom.onScale(m.getX() - mLastX, m.getY() - mLastY);
        mLastX = m.getX();
        mLastY = m.getY();
    }

    private boolean isInReceiver(MotionEvent m) {
        for (View v : mReceivers) {
            if (isInside(m, v)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInside(MotionEvent m, View v) {
        // Compares raw screen coordinates with the view's on-screen rectangle; hidden views and
        // views with no visible part never match.
        return v != null && v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(mRect)
                && mRect.contains((int) m.getRawX(), (int) m.getRawY());
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mZoom == null) {
            return false;
        }
        // Entering MODE_ZOOM stops the gesture detector's tap from reaching the module.
        mMode = MODE_ZOOM;
        return mZoom.onScaleBegin();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return mZoom != null && mZoom.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mZoom != null) {
            mZoom.onScaleEnd();
        }
    }
}
