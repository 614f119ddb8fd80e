package com.ixvovo.ucam.modules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The white flash shown over the preview when a picture is taken. The rectangle is given in
 * window coordinates (getGlobalVisibleRect of the preview).
 */
public class FlashView extends View {
    private final Rect mDrawRect = new Rect();
    private final Rect mOwnRect = new Rect();
    private final Paint mPaint = new Paint();

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setDrawRect(Rect rect) {
        mDrawRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawRect.isEmpty()) {
            canvas.drawPaint(mPaint);
            return;
        }
        getGlobalVisibleRect(mOwnRect);
        canvas.save();
        canvas.translate(-mOwnRect.left, -mOwnRect.top);
        canvas.drawRect(mDrawRect, mPaint);
        canvas.restore();
    }
}
