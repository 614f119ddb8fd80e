/*
 * Draws the image with a white stroked rectangle around the view's edges and, once a name is set,
 * that name in white with a black shadow, centred near the bottom. Sizes are fixed in the
 * constructor from dp values, and setName stores the text and asks for a redraw so onDraw picks it
 * up.
 */
package com.ixvovo.ucam.modules.category;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A module picture of the gallery menu: the image inside a border, with the module's name
 * written along its bottom edge.
 */
public class BorderImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mName;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp, so on a density of 3 the border is 6 px wide and the text 42 px high.
        float density = context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setName(String name) {
        mName = name;
        invalidate();
    }

    public String getName() {
        return mName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its outline, so insetting by half the width keeps the whole
        // border inside the view: a 6 px stroke is drawn on a rectangle running from 3 to width
        // minus 3.
        float half = mBorderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
        if (mName != null) {
            canvas.drawText(mName, getWidth() / 2f, getHeight() - mTextPaint.getTextSize(), mTextPaint);
        }
    }
}
