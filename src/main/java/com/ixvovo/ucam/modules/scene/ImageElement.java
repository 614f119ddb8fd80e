/*
 * Draws one bitmap from the template, named by the element's value, at the position calculated
 * from the bitmap's pixel size. The bitmap is loaded on the first draw and kept until recycle
 * releases it. Drawing sets a filter that turns on anti-aliasing and bitmap filtering.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;

public class ImageElement extends Element {

    private Bitmap mBmp = null;
    private PointF mPos = null;
    private PaintFlagsDrawFilter mFilter = null;
    
    protected ImageElement(SceneTemplate temp, int index) {
        super(temp, index);
        
        // The first argument clears no flags and the second sets anti-aliasing and bitmap
        // filtering, so the bitmap is smoothed when the view's matrix scales it.
        mFilter = new PaintFlagsDrawFilter(0, 
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void load() {
        // While loading fails, mBmp stays null, so each later draw calls getImage again.
        if (mBmp == null) {
            String imgName = mValue;
            mBmp = mTemp.getImage(imgName);
            
            // getImage returns null when the file cannot be opened or decoded, so a bad name
            // leaves the element without a bitmap.
            if (mBmp == null) {
                return;
            }
            int width = mBmp.getWidth();
            int height = mBmp.getHeight();
            
            mPos = calculatePosition(width, height);
        }
    }
    
    @Override
    public void recycle() {
        if (mBmp != null) {
            mBmp.recycle();
            mBmp = null;
        }
    }
    
    @Override
    public void draw(Canvas c) {
        load();
        if (mBmp == null) {
            return;
        }
        // The filter stays set on the canvas for anything drawn on it after this element.
        c.setDrawFilter(mFilter);
        c.drawBitmap(mBmp, mPos.x, mPos.y, null);
    }
}
