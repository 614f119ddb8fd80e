/*
 * Shows a zoom indicator during a zoom gesture and reports index changes to an
 * OnZoomChangedListener. setZoomMax and setZoom must come before onScaleBegin, which places a
 * vertical bar and fills it in proportion to the current index. The three onScale variants move
 * the top of the filled rectangle, turn its height back into an index and notify the listener.
 * onScaleEnd hides the indicator. onDraw shows the text label and the bar only when setZoomValue
 * allowed it, rotated by the negative of mRotation about the center.
 */
package com.ixvovo.ucam.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import com.ixvovo.ucam.R;

public class ZoomRenderer extends OverlayRenderer {
    private final static String TAG = "CAM_Zoom";

    private Paint mOutPaint;
    private Paint mFillPaint;
    private Paint mTextPaint;
    private Rect mTextBounds;
    private RectF mZoomRect;
    private RectF mCurrentRect;

    private int mMaxZoom;
    private int mCurrentZoom;
    private int mMinZoom;

    /**
     * Whole and tenths digits of the zoom ratio shown as text.
     */
    private int mZoomSig;
    private int mZoomFraction;
    private int mCenterX;
    private int mCenterY;
    private boolean mDisplayZoomValue;
    private int mRotation;
    private OnZoomChangedListener mListener;

    public static interface OnZoomChangedListener {
        public void onZoomStart();

        public void onZoomEnd();

        public void onZoomValueChanged(int index);
    }

    @SuppressLint("ResourceAsColor")
	public ZoomRenderer(Context ctx) {
        super();

        Resources res = ctx.getResources();
        mOutPaint = new Paint();
        mOutPaint.setAntiAlias(true);
        mOutPaint.setColor(0xA8FFFFFF);
        mOutPaint.setStyle(Paint.Style.FILL);
        mOutPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.focus_outer_stroke));

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(ctx.getResources().getColor(R.color.color_select_green));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.focus_outer_stroke));
        
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.focus_outer_stroke));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.zoom_font_size));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAlpha(192);

        mTextBounds = new Rect();
        mZoomRect = new RectF();
        mCurrentRect = new RectF();

        mDisplayZoomValue = false;
        setVisible(false);
    }

    public void setZoomMax(int zoomMaxIndex) {
        mMaxZoom = zoomMaxIndex;
        // The minimum index is always reset to 0 here.
        mMinZoom = 0;
    }

    public void setZoom(int index) {
        mCurrentZoom = index;
    }

    /**
     * Drops the last digit and splits the rest into whole and tenths, e.g. 150 gives 15 and the
     * label "1.5x", while 235 gives "2.3x". Values below 100 give a whole part of 0, which hides
     * the label and the bar.
     */
    public void setZoomValue(int value) {
        int sig = value / 10;
        mZoomSig = sig / 10;
        mZoomFraction = sig % 10;
        mDisplayZoomValue = (mZoomSig > 0 && mMaxZoom > 0) ? true : false;
    }

    public void resetZoomValue() {
        mMaxZoom = 0;
        mCurrentZoom = 0;
        mDisplayZoomValue = false;
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        mCenterX = (r - l) / 2;
        mCenterY = (b - t) / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-mRotation, mCenterX, mCenterY);

        if (mDisplayZoomValue) {
            String txt = mZoomSig + "." + mZoomFraction + "x";
            mTextPaint.getTextBounds(txt, 0, txt.length(), mTextBounds);
            // Subtracting the text bounds' center centers the label both horizontally and
            // vertically on the view center.
            canvas.drawText(txt, mCenterX - mTextBounds.centerX(), mCenterY
                    - mTextBounds.centerY(), mTextPaint);

            mOutPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mZoomRect, mOutPaint);
            canvas.drawRect(mCurrentRect, mFillPaint);
        }

        canvas.restore();
    }

    public boolean onScale(float dx, float dy) {
        if (mListener != null) {
            // At 270 degrees rotation the horizontal drag drives the bar; otherwise it is the
            // vertical drag. Moving the top down shrinks the filled height and so lowers the zoom.
            float focusDy = mRotation == 270 ? -1.4f * dx : 1.2f * dy;
            // The top is clamped inside the bar, so the filled height stays between 0 and the full
            // bar height.
            mCurrentRect.top = Math.min(mZoomRect.bottom, Math.max(mZoomRect.top,
                    mCurrentRect.top + focusDy));
            // The index is the filled fraction of the range, truncated; e.g. with a maximum of 30,
            // a filled height of 200 in a 400 px bar gives 15.
            int zoom = mMinZoom + (int) ((mMaxZoom - mMinZoom) * mCurrentRect.height()
                    / mZoomRect.height());
            mCurrentZoom = zoom;
            if (mListener != null) {
                mListener.onZoomValueChanged(zoom);
            }
        }
        return true;
    }

    public boolean onScale(ScaleGestureDetector scaleDetector) {
        if (mListener != null) {
            float s = scaleDetector.getScaleFactor();
            // Scales the filled height, measured as if the bar started at its own top. For
            // example, with the bar top at 240, the bottom at 720, a filled height of 240 and a
            // factor of 1.1, this gives 288 and a new top of 432, which is index 18 when the
            // maximum is 30.
            float newBottom = (mZoomRect.top + mCurrentRect.height()) * s - mZoomRect.top;

            mCurrentRect.top = Math.min(mZoomRect.bottom, Math.max(mZoomRect.top, mZoomRect.bottom
                    - newBottom));
            int zoom = mMinZoom + (int) ((mMaxZoom - mMinZoom) * mCurrentRect.height()
                    / mZoomRect.height());
            mCurrentZoom = zoom;
            if (mListener != null) {
                mListener.onZoomValueChanged(zoom);
            }
        }
        return true;
    }

    public void onScale(int steps) {
        // Each direction is clamped only at its own end, e.g. 28 plus 5 steps with a maximum of 30
        // gives 30.
        mCurrentZoom += steps;
        int zoom;
        if (steps > 0) {
            zoom = Math.min(mCurrentZoom, mMaxZoom);
        } else {
            zoom = Math.max(mCurrentZoom, mMinZoom);
        }
        mCurrentZoom = zoom;
        // Sets the filled height back from the index so the bar matches the clamped value.
        mCurrentRect.top = mZoomRect.bottom - mCurrentZoom * mZoomRect.height()
                / (mMaxZoom - mMinZoom);

        if (mListener != null) {
            mListener.onZoomValueChanged(zoom);
        }
    }

    @Override
    public boolean handlesTouch() {
        return true;
    }

    public boolean onScaleBegin() {
        setVisible(true);

        // Create and initialize the rectangle.
        mZoomRect.set(0, 0, 13, getHeight() / 2);
        mZoomRect.offset(mRight - getWidth() / 8, mTop + getHeight() / 4);
        mCurrentRect.set(mZoomRect);
        // The initial fill comes from mCurrentZoom, so setZoom and setZoomMax must be called
        // before this.
        mCurrentRect.top = mZoomRect.bottom - mCurrentZoom * mZoomRect.height()
                / (mMaxZoom - mMinZoom);

        if (mListener != null) {
            mListener.onZoomStart();
        }

        // Requests a redraw so the bar appears with its new position.
        update();
        return true;
    }

    public void onScaleEnd() {
        setVisible(false);
        if (mListener != null) {
            mListener.onZoomEnd();
        }
    }

    public void setRotation(int orientation) {
        mRotation = orientation;
    }
}
