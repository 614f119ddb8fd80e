package com.ixvovo.ucam.puzzle.free;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ixvovo.ucam.puzzle.Puzzle;
import com.ixvovo.ucam.puzzle.PuzzleItem;

/**
 * A free-puzzle picture: the item covers the whole view and its image matrix places the picture;
 * only the picture itself counts as the item for touches.
 */
public class FreePuzzleItem extends PuzzleItem {
    private final Matrix mMatrix = new Matrix();
    private Puzzle.ItemInfo mSpec;
    /**
     * Applied once, so later layouts do not undo the user's drags.
     */
    private boolean mSpecApplied;

    public FreePuzzleItem(Context context) {
        super(context);
    }

    /** Places the picture where the spec says once the item has its size. */
    public void setSpec(Puzzle.ItemInfo spec) {
        mSpec = spec;
        mSpecApplied = false;
        // Applies at once if the drawable and size are ready; otherwise onLayout does it.
        applySpec();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applySpec();
    }

    private void applySpec() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Waits until there is a drawable and the item has a non-zero size.
        if (mSpecApplied || mSpec == null || d == null || w == 0 || h == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: view 720x960, spec.size 0.55, drawable 1000x800 gives 0.55 * 720 / 1000 =
        // 0.396, a longer side of 396 px.
        float scale = mSpec.size * Math.min(w, h) / Math.max(dw, dh);
        mMatrix.reset();
        // Order matters: centring the picture on the origin first makes the scale and turn happen
        // about its centre before it moves to the spec's centre.
        mMatrix.postTranslate(-dw / 2, -dh / 2);
        mMatrix.postScale(scale, scale);
        mMatrix.postRotate(mSpec.degrees);
        mMatrix.postTranslate(mSpec.centerX * w, mSpec.centerY * h);
        setImageMatrix(mMatrix);
        mSpecApplied = true;
    }

    /** Whether the point, in the parent's coordinates, falls on the picture (its turned box). */
    @Override
    public boolean contains(int x, int y) {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!getImageMatrix().invert(inverse)) {
            return false;
        }
        // Into the item's own coordinates, then back through the image matrix into the drawable's
        // unscaled pixels. A matrix that cannot be inverted gives false.
        float[] p = {x - getLeft(), y - getTop()};
        inverse.mapPoints(p);
        return new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()).contains(p[0], p[1]);
    }

    /** Moves the picture by the given pixels. */
    public void offset(int offsetX, int offsetY) {
        // Starts from the current image matrix so earlier moves are kept.
        mMatrix.set(getImageMatrix());
        mMatrix.postTranslate(offsetX, offsetY);
        setImageMatrix(mMatrix);
        invalidate();
    }
}
