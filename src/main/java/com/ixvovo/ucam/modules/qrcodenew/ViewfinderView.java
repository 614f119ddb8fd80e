/*
 * Draws the overlay from CameraManager's framing rectangle in screen pixels. While the line is
 * shown and not stopped, it animates the scan line by redrawing only that rectangle every 30 ms.
 * Nothing is drawn until CameraManager is initialized and knows the screen size.
 */
package com.ixvovo.ucam.modules.qrcodenew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.R;

/**
 * The QR mode's overlay: the screen darkened around the framing rectangle, its border, and while
 * scanning a scan line sweeping down through it.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 30L;
    private static final int LINE_STEP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMaskColor;
    private final int mFrameColor;
    private final int mLaserColor;
    private boolean mShouldshowLine = true;
    private boolean mStopped;
    /**
     * -1 lies above any frame top, so the first line drawn starts at the frame's top edge.
     */
    private int mLineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskColor = getResources().getColor(R.color.viewfinder_mask);
        mFrameColor = getResources().getColor(R.color.viewfinder_frame);
        mLaserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    public void setmShouldshowLine(boolean show) {
        mShouldshowLine = show;
        invalidate();
    }

    /** Ends the redraws of the scan line. */
    public void stop() {
        mStopped = true;
    }

    public void drawViewfinder() {
        mStopped = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(mMaskColor);
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame itself undimmed.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);
        mPaint.setColor(mFrameColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(frame, mPaint);
        // The style goes back to FILL for the next draw's mask rectangles, since the paint is
        // shared.
        mPaint.setStyle(Paint.Style.FILL);
        if (mShouldshowLine && !mStopped) {
            // With a frame from top 100 to bottom 400, the line is drawn at 100, 106, ..., 394,
            // 400, and then wraps back to 100.
            if (mLineTop < frame.top || mLineTop >= frame.bottom - 2) {
                mLineTop = frame.top;
            } else {
                mLineTop += LINE_STEP;
            }
            mPaint.setColor(mLaserColor);
            canvas.drawRect(frame.left + 4, mLineTop, frame.right - 4, mLineTop + 2, mPaint);
            // Schedules the next animation step by invalidating only the framing rectangle; stop
            // or hiding the line ends the chain at the next draw.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
