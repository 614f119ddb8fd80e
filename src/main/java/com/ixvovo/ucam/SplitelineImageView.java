/*
 * Draws a grey guide grid of two vertical and two horizontal lines over a rectangle given in
 * parent coordinates, placed at thirds or at quarters.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SplitelineImageView extends View {
    private int     mLeft;
    private int     mTop;
    private int     mRight;
    private int     mBottom;
    private boolean useThirds;

    public SplitelineImageView(Context context) {
        super(context);
    }

    public SplitelineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects {left, top, right, bottom}. An array of any other length keeps the previous bounds
     * but still lays out, sets the mode and redraws, and null does nothing.
     */
    public void setLines(int[] lines, boolean third) {
        if (lines != null) {
            if (lines.length == 4) {
                mLeft = lines[0];
                mTop = lines[1];
                mRight = lines[2];
                mBottom = lines[3];
            }
            layout(mLeft, mTop, mRight, mBottom);
            this.useThirds = third;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int inMidBottomLeft, inMidBottomRight, inMidUpLeft, inMidUpRight;

        Paint splitLinePaint = new Paint();
        splitLinePaint.setStyle(Paint.Style.STROKE);
        splitLinePaint.setAntiAlias(true);
        splitLinePaint.setColor(Color.GRAY);

        int saveCount = canvas.save();
        // The stored bounds are in parent coordinates while the canvas starts at the view's own
        // origin, so shifting by -left, -top lets the drawing use them directly.
        canvas.translate(-mLeft, -mTop);

        if (useThirds) {
            // Division happens before multiplying, so a height of 100 gives lines at 33 and 66.
            // Quarters place lines only at 25 and 75, with no centre line.
            inMidUpLeft = mTop + (mBottom - mTop) / 3;
            inMidBottomLeft = mTop + (mBottom - mTop) / 3 * 2;

            inMidUpRight = mLeft + (mRight - mLeft) / 3;
            inMidBottomRight = mLeft + (mRight - mLeft) / 3 * 2;
        } else {
            inMidUpLeft = mTop + (mBottom - mTop) / 4;
            inMidBottomLeft = mTop + (mBottom - mTop) / 4 * 3;

            inMidUpRight = mLeft + (mRight - mLeft) / 4;
            inMidBottomRight = mLeft + (mRight - mLeft) / 4 * 3;
        }

        canvas.drawLine(inMidUpRight, mTop, inMidUpRight, mBottom - 1, splitLinePaint);
        canvas.drawLine(inMidBottomRight, mTop, inMidBottomRight, mBottom - 1, splitLinePaint);
        // Each horizontal line is drawn as three pieces that stop one pixel short of the vertical
        // lines, leaving small gaps at the crossings. The -1 on the far edge keeps lines inside
        // the last pixel.
        canvas.drawLine(mLeft, inMidUpLeft, inMidUpRight - 1, inMidUpLeft, splitLinePaint);
        canvas.drawLine(inMidUpRight + 1, inMidUpLeft, inMidBottomRight - 1, inMidUpLeft,
                splitLinePaint);
        canvas.drawLine(inMidBottomRight + 1, inMidUpLeft, mRight - 1, inMidUpLeft, splitLinePaint);
        canvas.drawLine(mLeft, inMidBottomLeft, inMidUpRight - 1, inMidBottomLeft, splitLinePaint);
        canvas.drawLine(inMidUpRight + 1, inMidBottomLeft, inMidBottomRight - 1, inMidBottomLeft,
                splitLinePaint);
        canvas.drawLine(inMidBottomRight + 1, inMidBottomLeft, mRight - 1, inMidBottomLeft,
                splitLinePaint);
        canvas.restoreToCount(saveCount);
    }
}
