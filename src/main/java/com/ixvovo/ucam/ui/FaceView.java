/*
 * Keeps the latest faces from the camera and, on each draw, maps every face rectangle from the
 * camera's -1000..1000 space into view pixels and strokes it. The stroke colour follows the focus
 * calls: white while focusing or after clear, green on success, red on failure. pause blocks new
 * faces until resume, and the mirror and display orientation settings feed the mapping matrix.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera.Face;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.FaceDetectionCallback;

/**
 * Draws a frame round each face the camera reports, in the colour of the focus state when it stands
 * for the focus indicator. Face rectangles come in driver coordinates (-1000..1000) and are mapped
 * through the display orientation and the front camera's mirror.
 */
public class FaceView extends View implements FocusIndicator, Rotatable {
    private static final int FOCUSING_COLOR = 0xFFFFFFFF;
    private static final int SUCCESS_COLOR = 0xFF66CC33;
    private static final int FAIL_COLOR = 0xFFE03030;

    private Face[] mFaces;
    private int mDisplayOrientation;
    private int mOrientation;
    private boolean mMirror;
    private boolean mPause;
    private FaceDetectionCallback mFaceDetectionCallback;
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final Paint mPaint;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(FOCUSING_COLOR);
    }

    public void setFaces(Face[] faces) {
        // While paused, incoming faces are dropped, so the set drawn last stays on screen.
        if (mPause) {
            return;
        }
        mFaces = faces;
        invalidate();
    }

    public boolean faceExists() {
        return mFaces != null && mFaces.length > 0;
    }

    @Override
    public void showStart() {
        mPaint.setColor(FOCUSING_COLOR);
        invalidate();
    }

    @Override
    public void showSuccess(boolean timeout) {
        mPaint.setColor(SUCCESS_COLOR);
        invalidate();
    }

    @Override
    public void showFail(boolean timeout) {
        mPaint.setColor(FAIL_COLOR);
        invalidate();
    }

    @Override
    public void clear() {
        mPaint.setColor(FOCUSING_COLOR);
        mFaces = null;
        invalidate();
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setFaceDetectionCallback(FaceDetectionCallback callback) {
        mFaceDetectionCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Face[] faces = mFaces;
        if (faces == null || faces.length == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // driver coordinates to view coordinates
        mMatrix.setScale(mMirror ? -1 : 1, 1);
        // The steps run in this order: mirror, rotate, scale 2000 driver units to the view size,
        // then move the origin to the centre. For a 1000x2000 view, unmirrored, at 90 degrees,
        // driver point (1000, 0) rotates to (0, 1000), scales to (0, 1000) and lands at (500,
        // 2000).
        mMatrix.postRotate(mDisplayOrientation);
        mMatrix.postScale(w / 2000f, h / 2000f);
        mMatrix.postTranslate(w / 2f, h / 2f);
        for (Face face : faces) {
            mRect.set(face.rect);
            // mapRect keeps the bounding box of the transformed rectangle, so a rotated face still
            // comes out axis-aligned.
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
