package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;

/**
 * Overlay of the touch effects: a circle around the centre (deform and circle blur), or for the
 * rectangle blur a band of half-width radius through the centre, turned by the angle. It draws
 * only while one of those effects is on.
 */
public class TouchView extends View {
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mRadius = 0;
    private float mAngle = 0;
    private Path mPath = null;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchView(Context context) {
        super(context);
        init();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
    }

    /**
     * Shown only while a touch effect is on: the module takes this view's touches for the effect,
     * so under any other effect the preview's taps stay the camera's (focus, a scene's elements).
     */
    @Override
    public void setVisibility(int visibility) {
        // Under other effects a VISIBLE request becomes INVISIBLE, not GONE, so the view keeps its
        // layout size. Other values pass through unchanged.
        super.setVisibility(visibility == VISIBLE && !FilterResInfo.isNeedTouchView(currentEffect())
                ? INVISIBLE : visibility);
    }

    public void setCenter(float x, float y) {
        mCenterX = x;
        mCenterY = y;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * Angle of the band, in radians.
     */
    public void setAngle(float angle) {
        mAngle = angle;
    }

    /**
     * Puts the centre in the middle of a view of this size; a view with no radius yet gets a
     * quarter of its shorter side.
     */
    public void resetCenter(int width, int height) {
        // The centre is always reset, but a radius already set is kept. For example, 1080x1920
        // gives centre (540, 960) and radius 270.
        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;
        if (mRadius <= 0) {
            mRadius = Math.min(width, height) / 4.0f;
        }
    }

    private static String currentEffect() {
        return MagiclensGlRenderData.getInstance().getCurrentEffectType();
    }

    /**
     * Rebuilds the outline from the centre, radius and angle, and redraws.
     */
    public void regeneratePath() {
        Path path = new Path();
        if (FilterResInfo.FILTER_TYPE_RECTBLUR.equals(currentEffect())) {
            // Each end reaches over twice the larger side past the centre, so no rotation brings
            // an end into view. For example, 1080x1920 gives 3841.
            float length = Math.max(getWidth(), getHeight()) * 2 + 1;
            path.addRect(new RectF(mCenterX - length, mCenterY - mRadius,
                    mCenterX + length, mCenterY + mRadius), Path.Direction.CW);
            Matrix matrix = new Matrix();
            // setRotate takes degrees; the stored angle is in radians.
            matrix.setRotate((float) Math.toDegrees(mAngle), mCenterX, mCenterY);
            path.transform(matrix);
        } else {
            // The radius is at least 1, so a zero radius still gives a visible circle.
            path.addCircle(mCenterX, mCenterY, Math.max(mRadius, 1), Path.Direction.CW);
        }
        mPath = path;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Null until regeneratePath has run once.
     */
    public Path getCurrentPath() {
        return mPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The effect is checked again here because it may have changed since the path was built.
        if (mPath != null && FilterResInfo.isNeedTouchView(currentEffect())) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
