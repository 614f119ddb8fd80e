/*
 * Tiles images into the cells of a GRID-type Puzzle whose PuzzleLayout describes each cell in its
 * own coordinate space. onMeasure and onLayout both scale those coordinates by the view size
 * divided by the layout bounds. Each cell keeps a 1-pixel inset on every side, which leaves a
 * 2-pixel gap between neighbouring images. Images are center-cropped to fill their cells.
 */
package com.ixvovo.ucam.puzzle.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.ucam.puzzle.Puzzle;
import com.ixvovo.ucam.puzzle.PuzzleItem;
import com.ixvovo.ucam.puzzle.PuzzleLayout;
import com.ixvovo.ucam.puzzle.PuzzleView;

public class GridPuzzleView extends PuzzleView {

    public GridPuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridPuzzleView(Context context) {
        super(context);
    }

    @Override
    public void setCount(int count) {
        // The count is clamped to 2 to 9 (1 becomes 2, 12 becomes 9) before the grid puzzle is
        // created and prepared.
        count = Math.min(9, Math.max(2, count));
        puzzle = Puzzle.create(Puzzle.Type.GRID, count).prepare();
    }

    @Override
    public PuzzleView addImage(Bitmap bitmap) {
        PuzzleItem item = new GridPuzzleItem(getContext());
        item.setImageBitmap(bitmap);
        item.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(item);
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        
        PuzzleLayout layout = puzzle.getLayout();
        Rect bounds = layout.getBounds();
        // Example: if the bounds are 3 units wide and the view is 900 pixels wide, hRatio is 300,
        // so a cell spanning units 1 to 2 maps to 300 to 600 pixels.
        float hRatio = width / bounds.width();
        float vRatio = height / bounds.height();
        
        // Only children that have a cell are placed; extra children keep their previous bounds.
        int count = Math.min(layout.length(), this.getChildCount());
        for(int i = 0; i < count; i++) {
            PuzzleItem item = getChildAt(i);

            int l = (int)(layout.getLeft(i) * hRatio);
            int t = (int)(layout.getTop(i) * vRatio);
            int r = (int)(layout.getRight(i) * hRatio);
            int b = (int)(layout.getBottom(i) * vRatio);
            // The 1-pixel inset turns the example cell 300 to 600 into 301 to 599, a 298-pixel
            // width that matches the measured limit.
            item.layout(l + 1, t + 1, r - 1, b - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        
        PuzzleLayout layout = puzzle.getLayout();
        Rect bounds = layout.getBounds();
        float hRatio = width / bounds.width();
        float vRatio = height / bounds.height();
        
        int count = Math.min(layout.length(), this.getChildCount());
        for(int i = 0; i < count; i++) {
            PuzzleItem item = getChildAt(i);
            // AT_MOST caps each item at its scaled cell size minus 2, matching the 1-pixel inset
            // on each side applied in onLayout; for example a 300-pixel cell gives 298.
            int w = MeasureSpec.makeMeasureSpec((int)(layout.getItemWidth(i) * hRatio - 2), MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec((int)(layout.getItemHeight(i) * vRatio - 2), MeasureSpec.AT_MOST);
            
            item.measure(w, h);
        }
        // The view's own size comes only from the parent's specs, through getDefaultSize, and
        // never from its children.
        this.setMeasuredDimension((int)width, (int)height);
    }
}
