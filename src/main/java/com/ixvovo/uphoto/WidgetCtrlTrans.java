/*
 * Keeps one matrix that maps the stamp bitmap onto the canvas, and a cached set of its four mapped
 * corners that both draw and the touch code read. Every transform method (scale, move,
 * setInitPosition, turnAndScale) ends with ensureCtrlPosition so the corners follow the matrix;
 * changing mMatrix without it leaves the frame and the button hit areas stale. A gesture runs
 * down, move, up: ACTION_DOWN picks a mode from what was hit, ACTION_MOVE applies that mode's
 * transform, and ACTION_UP either fires the delete or copy listener, only if the finger is still
 * on that button, or clamps a drag back into the picture.
 */
package com.ixvovo.uphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * One stamp over the edited picture: its bitmap placed by a matrix on the editor's canvas, with a
 * frame and three buttons at its corners while shown: delete (top left), copy (top right) and the
 * handle (bottom right) that turns and scales it about its centre. One finger on the stamp drags
 * it; two fingers turn and scale it.
 */
public class WidgetCtrlTrans implements Cloneable {
    public interface OnButtonClickListener {
        void onDeleteClick(WidgetCtrlTrans w);
        void onCopyClick(WidgetCtrlTrans w);
    }

    /**
     * Gesture modes are set on down or on a second pointer, and read by move and up. DELETE and
     * COPY only arm a button, which fires on up.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, DELETE = 3, COPY = 4, PINCH = 5;

    private final Bitmap mBmpDisp;
    private final Bitmap mBmpCtrl;
    private final Bitmap mBmpDel;
    private final Bitmap mBmpCpy;
    /**
     * Maps bitmap pixels to canvas coordinates. clone gives each copy its own matrix, so copies
     * move independently.
     */
    private Matrix mMatrix = new Matrix();
    /** Centre the stamp in the picture on its first draw. */
    public boolean mCenterLoad = false;
    /**
     * Picture bounds on the canvas, used to centre the stamp and to clamp its centre; null skips
     * both.
     */
    private RectF mImagRect;
    /**
     * Bounds that ensureCtrlInDisplay keeps the corners inside; null skips it.
     */
    private RectF mDisplayRect;
    private boolean mShowCtrl;
    private boolean mShowFrame;
    private OnButtonClickListener mListener;
    private int mMode = NONE;
    /**
     * Last pointer position for drag deltas, updated on down and on every move that is handled.
     */
    private float mLastX, mLastY;
    /**
     * Last distance and angle (in degrees) of the handle or of the two pinch pointers, so each
     * move applies only the change since the previous sample.
     */
    private float mLastDist, mLastAngle;
    private final Paint mFramePaint = new Paint();
    /**
     * Mapped bitmap corners in the order top left, top right, bottom right, bottom left; indices
     * 0, 1 and 2 are the delete, copy and handle positions. They are stale until
     * ensureCtrlPosition runs.
     */
    private final PointF[] mCorners = {new PointF(), new PointF(), new PointF(), new PointF()};

    public WidgetCtrlTrans(Bitmap disp, Bitmap ctrl, Bitmap del, Bitmap cpy) {
        mBmpDisp = disp;
        mBmpCtrl = ctrl;
        mBmpDel = del;
        mBmpCpy = cpy;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setAntiAlias(true);
    }

    /**
     * Scales about the current mapped centre, so the stamp grows in place; for example, sx = sy =
     * 2 doubles its size without moving its centre.
     */
    public void scale(float sx, float sy) {
        PointF c = center();
        mMatrix.postScale(sx, sy, c.x, c.y);
        ensureCtrlPosition();
    }

    public void move(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        ensureCtrlPosition();
    }

    public void setImagDispRect(RectF rect) {
        mImagRect = rect;
    }

    public void setDisplayRect(RectF rect) {
        mDisplayRect = rect;
    }

    /** Fits the stamp into the given rect, turned by degree about its centre. */
    public void setInitPosition(RectF point, int degree) {
        mMatrix.reset();
        // CENTER keeps the aspect ratio: a 200×100 bitmap fitted into a 100×100 rect scales by 0.5
        // to 100×50, centred vertically. The rotation then turns it about the rect's centre.
        mMatrix.setRectToRect(new RectF(0, 0, mBmpDisp.getWidth(), mBmpDisp.getHeight()), point,
                Matrix.ScaleToFit.CENTER);
        mMatrix.postRotate(degree, point.centerX(), point.centerY());
        ensureCtrlPosition();
    }

    public void setOnDeleteClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /** Shows or hides the corner buttons and the frame. */
    public void showCtrl(boolean bShowCtrl, boolean bShowFrame) {
        mShowCtrl = bShowCtrl;
        mShowFrame = bShowFrame;
    }

    /** The stamp's centre on the canvas. */
    private PointF center() {
        // Maps the bitmap's own midpoint, so the centre follows both rotation and scale.
        float[] p = {mBmpDisp.getWidth() / 2f, mBmpDisp.getHeight() / 2f};
        mMatrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public void draw(Canvas canvas) {
        // Centring waits for a draw after mCenterLoad is set, and the flag is then cleared so it
        // happens only once; without picture bounds it keeps waiting.
        if (mCenterLoad && mImagRect != null) {
            PointF c = center();
            mMatrix.postTranslate(mImagRect.centerX() - c.x, mImagRect.centerY() - c.y);
            ensureCtrlPosition();
            mCenterLoad = false;
        }
        canvas.drawBitmap(mBmpDisp, mMatrix, null);
        if (mShowFrame) {
            // The frame joins the four mapped corners, so it turns with the stamp instead of being
            // an axis-aligned box.
            Path frame = new Path();
            frame.moveTo(mCorners[0].x, mCorners[0].y);
            for (int i = 1; i < 4; i++) {
                frame.lineTo(mCorners[i].x, mCorners[i].y);
            }
            frame.close();
            canvas.drawPath(frame, mFramePaint);
        }
        if (mShowCtrl) {
            drawButton(canvas, mBmpDel, mCorners[0]);
            drawButton(canvas, mBmpCpy, mCorners[1]);
            drawButton(canvas, mBmpCtrl, mCorners[2]);
        }
    }

    /**
     * Centres the button bitmap on the corner; a null button is skipped.
     */
    private static void drawButton(Canvas canvas, Bitmap button, PointF at) {
        if (button != null) {
            canvas.drawBitmap(button, at.x - button.getWidth() / 2f, at.y - button.getHeight() / 2f, null);
        }
    }

    /**
     * Tests against the button's unrotated box centred on the corner, matching where drawButton
     * puts it; for example, a 40-pixel button at (100, 100) is hit for x and y in 80..120.
     */
    private static boolean onButton(Bitmap button, PointF at, float x, float y) {
        return button != null && Math.abs(x - at.x) <= button.getWidth() / 2f
                && Math.abs(y - at.y) <= button.getHeight() / 2f;
    }

    /**
     * Maps the touch back into bitmap coordinates through the inverse matrix, so the test follows
     * rotation. A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
     */
    private boolean onStamp(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mBmpDisp.getWidth() && p[1] <= mBmpDisp.getHeight();
    }

    /** True when the event is this stamp's: it hit a shown button or the stamp, or continues a gesture on it. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Buttons are checked before the stamp body and only while they are shown, so a
                // button that overlaps the stamp wins.
                if (mShowCtrl && onButton(mBmpDel, mCorners[0], x, y)) {
                    mMode = DELETE;
                } else if (mShowCtrl && onButton(mBmpCpy, mCorners[1], x, y)) {
                    mMode = COPY;
                } else if (mShowCtrl && onButton(mBmpCtrl, mCorners[2], x, y)) {
                    mMode = HANDLE;
                    // The handle measures from the stamp's centre, so pulling the handle outward
                    // scales up and circling it turns the stamp.
                    PointF c = center();
                    mLastDist = distance(c.x, c.y, x, y);
                    mLastAngle = angle(c.x, c.y, x, y);
                } else if (onStamp(x, y)) {
                    mMode = DRAG;
                } else {
                    mMode = NONE;
                    // Returning false leaves the touch to whatever the caller offers it to next.
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and it replaces whatever mode the first
                // finger set; a third finger leaves the mode as it is.
                if (event.getPointerCount() == 2) {
                    mMode = PINCH;
                    mLastDist = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mLastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    move(x - mLastX, y - mLastY);
                } else if (mMode == HANDLE) {
                    PointF c = center();
                    turnAndScale(distance(c.x, c.y, x, y), angle(c.x, c.y, x, y));
                } else if (mMode == PINCH && event.getPointerCount() >= 2) {
                    turnAndScale(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                } else if (mMode == NONE) {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // The mode is reset before acting, so every outcome below ends the gesture. A
                // button fires only when released while still on it, so sliding off cancels the
                // click.
                int mode = mMode;
                mMode = NONE;
                if (mode == DELETE && onButton(mBmpDel, mCorners[0], x, y) && mListener != null) {
                    mListener.onDeleteClick(this);
                } else if (mode == COPY && onButton(mBmpCpy, mCorners[1], x, y) && mListener != null) {
                    mListener.onCopyClick(this);
                } else if (mode == DRAG) {
                    // Only a plain drag is clamped back into the picture; handle and pinch
                    // gestures are not.
                    ensureWidgetPosition();
                }
                return mode != NONE;
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                return true;
            default:
                return mMode != NONE;
        }
    }

    /**
     * Applies the change since the last sample: it scales by the distance ratio and turns by the
     * angle difference, both about the centre. For example, distance 50 → 75 scales by 1.5, and
     * angle 10° → 40° turns 30° clockwise on screen. A jump from 179 to -179 turns by -358°, which
     * lands where +2° would. A zero distance skips the scale so there is no division by zero.
     */
    private void turnAndScale(float dist, float angle) {
        PointF c = center();
        if (mLastDist > 0 && dist > 0) {
            float s = dist / mLastDist;
            mMatrix.postScale(s, s, c.x, c.y);
        }
        mMatrix.postRotate(angle - mLastAngle, c.x, c.y);
        mLastDist = dist;
        mLastAngle = angle;
        ensureCtrlPosition();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Degrees in (-180, 180], measured with y pointing down as on screen.
     */
    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Keeps the stamp's centre within the picture. */
    public void ensureWidgetPosition() {
        if (mImagRect == null) {
            return;
        }
        PointF c = center();
        // Clamps the centre into the rect and moves by the difference: a centre at (50, 300) in a
        // rect spanning 0..200 × 0..250 moves by (0, -50).
        float dx = Math.max(mImagRect.left, Math.min(mImagRect.right, c.x)) - c.x;
        float dy = Math.max(mImagRect.top, Math.min(mImagRect.bottom, c.y)) - c.y;
        move(dx, dy);
    }

    /** Moves the stamp so that its buttons stay within the display. */
    public void ensureCtrlInDisplay() {
        if (mDisplayRect == null) {
            return;
        }
        // Collects the shift the corners need: a corner left of the display raises dx to push
        // right, and one past the right edge lowers it. For example, a corner at x = -10 with left
        // = 0 gives dx = 10.
        float dx = 0, dy = 0;
        for (PointF p : mCorners) {
            dx = Math.max(dx, mDisplayRect.left - p.x);
            dx = Math.min(dx, mDisplayRect.right - p.x);
            dy = Math.max(dy, mDisplayRect.top - p.y);
            dy = Math.min(dy, mDisplayRect.bottom - p.y);
        }
        move(dx, dy);
    }

    /** Places the frame corners (and so the buttons) on the stamp's corners. */
    public void ensureCtrlPosition() {
        float w = mBmpDisp.getWidth(), h = mBmpDisp.getHeight();
        // Flat x, y pairs, as Matrix.mapPoints expects; they are mapped in place.
        float[] p = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(p);
        for (int i = 0; i < 4; i++) {
            mCorners[i].set(p[i * 2], p[i * 2 + 1]);
        }
    }

    @Override
    public WidgetCtrlTrans clone() {
        // Builds a fresh object instead of calling Object.clone, so the copy gets its own matrix,
        // paint and corner points while sharing the bitmaps, rects and listener. Gesture state is
        // not copied, so the copy starts idle.
        WidgetCtrlTrans copy = new WidgetCtrlTrans(mBmpDisp, mBmpCtrl, mBmpDel, mBmpCpy);
        copy.mMatrix = new Matrix(mMatrix);
        copy.mCenterLoad = mCenterLoad;
        copy.mImagRect = mImagRect;
        copy.mDisplayRect = mDisplayRect;
        copy.mShowCtrl = mShowCtrl;
        copy.mShowFrame = mShowFrame;
        copy.mListener = mListener;
        copy.ensureCtrlPosition();
        return copy;
    }
}
