/*
 * Draws composition guide lines over this renderer's layout bounds in a single gray stroke paint.
 * In golden-line mode it draws the lines at one third and two thirds; in nine-grid mode it draws
 * them at one quarter and three quarters. setMode picks the pattern and shows the overlay for any
 * mode other than MODE_NONE.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GridRenderer extends OverlayRenderer{
    public static final int MODE_NONE = 0;
    public static final int MODE_GOLDEN_LINE = 1;
    public static final int MODE_NINE_GRID = 2;
    private int mMode = MODE_NONE;
    private Paint mPaint;

    public GridRenderer(Context ctx) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF888888);
        setVisible(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (mMode) {
            case MODE_GOLDEN_LINE:
                drawGoldenLine(canvas);
                break;

            case MODE_NINE_GRID:
                drawNineGrid(canvas);
                break;

            case MODE_NONE:
            default:
                break;
        }
    }

    private void drawGoldenLine(Canvas canvas) {
        // Integer division happens before the multiply, e.g. a height of 1000 from top 0 gives
        // lines at 333 and 666.
        int top = (mBottom - mTop) / 3 + mTop;
        int bot = (mBottom - mTop) / 3 * 2 + mTop;
        int left = (mRight - mLeft) / 3 + mLeft;
        int right = (mRight - mLeft) / 3 * 2 + mLeft;

        canvas.drawLine(left, mTop, left, mBottom - 1, mPaint);
        canvas.drawLine(right, mTop, right, mBottom - 1, mPaint);
        // Each horizontal line is split into three segments that stop one pixel short of the
        // vertical lines, so the crossing pixels are left to the vertical strokes.
        canvas.drawLine(mLeft, top, left - 1, top, mPaint);
        canvas.drawLine(left + 1, top, right - 1, top, mPaint);
        canvas.drawLine(right + 1, top, mRight - 1, top, mPaint);
        canvas.drawLine(mLeft, bot, left - 1, bot, mPaint);
        canvas.drawLine(left + 1, bot, right - 1, bot, mPaint);
        canvas.drawLine(right + 1, bot, mRight - 1, bot, mPaint);
    }

    private void drawNineGrid(Canvas canvas) {
        // Quarter positions, e.g. a height of 1920 from top 0 gives lines at 480 and 1440. This
        // yields a 3x3 grid whose middle cell is half the width and height.
        int top = (mBottom - mTop) / 4 + mTop;
        int bot = (mBottom - mTop) / 4 * 3 + mTop;
        int left = (mRight - mLeft) / 4 + mLeft;
        int right = (mRight - mLeft) / 4 * 3 + mLeft;

        canvas.drawLine(left, mTop, left, mBottom - 1, mPaint);
        canvas.drawLine(right, mTop, right, mBottom - 1, mPaint);
        canvas.drawLine(mLeft, top, left - 1, top, mPaint);
        canvas.drawLine(left + 1, top, right - 1, top, mPaint);
        canvas.drawLine(right + 1, top, mRight - 1, top, mPaint);
        canvas.drawLine(mLeft, bot, left - 1, bot, mPaint);
        canvas.drawLine(left + 1, bot, right - 1, bot, mPaint);
        canvas.drawLine(right + 1, bot, mRight - 1, bot, mPaint);
    }

    public void setMode(int mode) {
        mMode = mode;
        // Any value other than MODE_NONE makes the overlay visible, including values onDraw does
        // not recognize and therefore draws nothing for.
        if (mMode == MODE_NONE) {
            setVisible(false);
        } else {
            setVisible(true);
        }
    }

    public int getMode() {
        return mMode;
    }
}
