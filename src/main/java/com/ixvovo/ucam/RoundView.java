/*
 * Draws a top bitmap over a bottom bitmap, clipped to a centred circle whose radius is the top
 * bitmap's width divided by rad. When rad is -1, only the top bitmap is drawn, with no clipping.
 * initBmp must run before the first draw, because it supplies both bitmaps, the paint and the
 * path. clearBmp recycles both bitmaps and drops them.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RoundView extends View {
    private Paint          paint;
    private Bitmap         newBitmap;
    private Bitmap         mBottomBmp;
    private Path           path;
    /**
     * This is a divisor of the bitmap width, not a radius in pixels, and -1 turns off the bottom
     * layer and the clipping.
     */
    private float          rad = 5;
        
    public RoundView(Context context) {
        super(context);
    }
    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyle
            ) {
        super(context, attrs, defStyle);
    }

    public void setRad(float radius){
        rad = radius;
    }
    public void initBmp(Bitmap bmp,Bitmap mBottomBitmap){        
    	mBottomBmp = mBottomBitmap;
    	newBitmap = bmp;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        path = new Path();
    }
    
    public void clearBmp() {
    	if (newBitmap != null) {
    		newBitmap.recycle();
    		newBitmap = null;
    	}
    	if (mBottomBmp != null) {
    		mBottomBmp.recycle();
    		mBottomBmp = null;
    	}
    }

    @Override
    protected void onDraw(Canvas canvas){
        canvas.save();
        if(rad != -1){
        	canvas.drawBitmap(mBottomBmp, new Matrix(), paint);
            // For a bitmap 403 pixels wide and rad 5, this gives 403 / 5 = 80.6, which the cast
            // truncates to 80. The circle is centred using the top bitmap's size, not the view's
            // size.
            int radadius = (int)(newBitmap.getWidth() / rad);
            int x = newBitmap.getWidth() / 2;
            int y = newBitmap.getHeight() / 2;
            // The path is reset on each draw, so it holds only the current circle.
            path.reset();
            path.addCircle( x, y, radadius, Path.Direction.CCW);
            canvas.clipPath(path);
            canvas.drawBitmap(newBitmap, 0, 0, paint);
        }
        else {
        	canvas.drawBitmap(newBitmap, new Matrix(), paint);
        }
        super.onDraw(canvas);
    }
    
}
