package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Rotating image view whose picture is cut to the largest circle that fits inside its padding;
 * used for the last-picture thumbnail.
 */
public class RotateCircleImageView extends RotateImageView {
    private final Path mClip = new Path();

    public RotateCircleImageView(Context context) {
        super(context);
    }

    public RotateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room, since the circle would have no
        // positive radius.
        if (w <= 0 || h <= 0) {
            return;
        }
        mClip.reset();
        // The circle is centred in the padded area, with a radius of half the shorter side: 100 by
        // 60 px of content gives a 30 px radius.
        mClip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
                Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring to the saved count keeps the circular clip off anything drawn after this view.
        canvas.restoreToCount(save);
    }
}
