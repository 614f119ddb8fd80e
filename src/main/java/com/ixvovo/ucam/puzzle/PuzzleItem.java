package com.ixvovo.ucam.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * One picture of a puzzle; a selected item is outlined.
 */
public class PuzzleItem extends ImageView {
    private final Paint mSelectedPaint = new Paint();

    public PuzzleItem(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(4);
        // Orange outline 4 px wide.
        mSelectedPaint.setColor(Color.rgb(255, 160, 0));
    }

    /** Takes the picture of the matching item of another puzzle view. */
    public void syncFrom(PuzzleItem from) {
        // Compared by reference; the drawable is only set when it differs.
        if (from.getDrawable() != getDrawable()) {
            setImageDrawable(from.getDrawable());
        }
    }

    /** Whether the point, in the parent's coordinates, falls on this item. */
    public boolean contains(int x, int y) {
        // Right and bottom edges are excluded; the bounds come from the parent's coordinates.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Scroll offsets keep the outline on the visible area; the inset of 2, half the
            // stroke, keeps the whole stroke inside the view.
            canvas.drawRect(getScrollX() + 2, getScrollY() + 2, getScrollX() + getWidth() - 2,
                    getScrollY() + getHeight() - 2, mSelectedPaint);
        }
    }
}
