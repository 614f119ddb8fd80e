/*
 * Draws a horizontal band with a thin coloured centre line, a thumbnail at its left end and an
 * arrow bitmap whose left edge follows setProgress and whose top follows setVerticalProgress. The
 * whole drawing is rotated about the view's centre by mDegress; at 90 or 270 the band, thumbnail
 * and arrow are shifted by offsets of about a quarter of the height minus the width, so they span
 * the rotated view. mMax starts at 0, so setMax has to come before setProgress, and positions use
 * the size stored by onSizeChanged, which is zero before layout. onDestroy recycles only the arrow
 * bitmap.
 */
package com.ixvovo.ucam.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.selfportrait.util.DensityUtil;

public class ArrowView extends View {

	private Bitmap mBmpArrow = null;
	private Bitmap mBmpThumb = null;
	private float mPosX;
	private float mPosY;
	/**
	 * Pixels of vertical offset per unit of setVerticalProgress, height / 180, so 90 units lands
	 * on the centre line.
	 */
	private float mDistancePerY;
	private Paint mPaint = new Paint();
	private int mMax;
	private int mViewW;
	private int mViewH;

	private int mThumbHeight;
	private int mBgStrokewidth;
	private static String COLOR_BG = "#90ffffff";
	private static String COLOR_BG_LINE = "#27a58b";

	private int Y = -1; //记录第一次上下移动的垂直坐标
	private static int MAXY = 10; //上下移动相差的最大范围
	private static int MINY = 5; //上下移动相差的最小范围 
	
	private int mDegress = 0;
	
	public ArrowView(Context context) {
		super(context);
		init();
	}

	public ArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBgStrokewidth = DensityUtil.dip2px(getContext(),90);
		mThumbHeight = DensityUtil.dip2px(getContext(),80);
		disableHWAccelerated();
	}
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAccelerated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewW = w;
		mViewH = h;
		mDistancePerY = ((float) mViewH) / 180;
		mPosX = 0;
		// Centres the arrow vertically, or uses the midpoint when there is no usable arrow.
		mPosY = (mBmpArrow != null && !mBmpArrow.isRecycled()) ? ((float)(mViewH - mBmpArrow
				.getHeight()) / 2) : ((float) mViewH / 2);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.rotate(mDegress, mViewW/2f, mViewH/2f);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mBgStrokewidth);
		mPaint.setColor(Color.parseColor(COLOR_BG));
		// Only 0, 90 and 270 draw anything, and setDegress stores no other angle.
		if(mDegress == 0){
			canvas.drawLine(0, (float) mViewH / 2, mViewW, (float) mViewH / 2,
					mPaint);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.parseColor(COLOR_BG_LINE));
			canvas.drawLine(0, (float) mViewH / 2, mViewW, (float) mViewH / 2,
					mPaint);
			mPaint.reset();
			if (mBmpThumb != null && !mBmpThumb.isRecycled()) {
				float[] wh = getScaleThumbWidth();

				canvas.drawBitmap(mBmpThumb, null, new RectF(0,
						(mViewH - wh[1]) / 2, wh[0], (mViewH + wh[1]) / 2),
						mPaint);
			}
			if (mBmpArrow != null && !mBmpArrow.isRecycled() && mPosX >= 0)
				canvas.drawBitmap(mBmpArrow, null, new RectF(mPosX, mPosY,
						mPosX + mBmpArrow.getWidth(),
						mPosY + mBmpArrow.getHeight()), mPaint);
		}else if(mDegress == 90 || mDegress == 270){
			// For a 480 x 800 view, divert is 320, so the band runs from (-320 - 15) / 4 = -83.75
			// to 563.75, past both edges of the view.
			float divert = mViewH - mViewW;
			canvas.drawLine((-1 * divert - 15)/4, (float) mViewH / 2, (mViewH -mViewW + 15)/4f + mViewW , (float) mViewH / 2,
					mPaint);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.parseColor(COLOR_BG_LINE));
			canvas.drawLine((-1 * divert - 15)/4, (float) mViewH / 2, mViewW + (mViewH - mViewW + 15)/4f, (float) mViewH / 2,
					mPaint);
			mPaint.reset();
			if (mBmpThumb != null && !mBmpThumb.isRecycled()) {
				float[] wh = getScaleThumbWidth();
				canvas.drawBitmap(mBmpThumb, null, new RectF((-1 * divert - 15)/4,
						(mViewH - wh[1]) / 2, wh[0] + (mViewW - mViewH)/4f, (mViewH + wh[1]) / 2),
						mPaint);
			}						
			if (mBmpArrow != null && !mBmpArrow.isRecycled() && mPosX >= 0)
				canvas.drawBitmap(mBmpArrow, null, new RectF(mPosX + (-1 * divert - 15)/4, mPosY,
						mPosX + mBmpArrow.getWidth() + (mViewW - mViewH)/4f,
						mPosY + mBmpArrow.getHeight()), mPaint);
		}
		canvas.restore();
	}

	/**
	 * Returns {width, height} for the thumbnail. The height is 80 dp at 0 degrees or 75 dp at
	 * 90/270, and the width keeps the bitmap's aspect, so a 200 x 100 bitmap at height 160 is 320
	 * wide. It also overwrites mThumbHeight. Any other angle gives {0, 0}, and a missing or
	 * recycled bitmap gives width 0.
	 */
	private float[] getScaleThumbWidth() {
		float[] wh = new float[2];
		if(mDegress == 0){
		
			mThumbHeight = DensityUtil.dip2px(getContext(),80);
			wh[0] = (mBmpThumb != null && !mBmpThumb.isRecycled()) ? (1.0f * mBmpThumb
					.getWidth() * mThumbHeight / mBmpThumb.getHeight())
					: 0f;
			wh[1] = mThumbHeight;
		}else if(mDegress == 90 || mDegress == 270){

			mThumbHeight = DensityUtil.dip2px(getContext(),75);
			wh[0] = (mBmpThumb != null && !mBmpThumb.isRecycled()) ? (1.0f * mBmpThumb
					.getWidth() * mThumbHeight / mBmpThumb.getHeight())
					: 0f;
			wh[1] = mThumbHeight;
		}

		return wh;
	}

	public void setMax(int max) {
		mMax = max;
	}
	
	private int mActureDrawW = 0;
	/**
	 * Maps progress onto the drawable width: the full view width at 0 degrees, or the height minus
	 * half the height-width difference at 90/270. For a 480 x 800 view that is 640, so progress 50
	 * of 100 gives x = 320.
	 */
	public void setProgress(int progress) {
		if(mDegress == 0){
			mActureDrawW = mViewW;
			mPosX = (1.0f*progress*mActureDrawW/mMax);
		}else if(mDegress == 90 || mDegress == 270){
			mActureDrawW = mViewH - (mViewH - mViewW)/2 ;
			mPosX = (1.0f*progress*mActureDrawW/mMax);
		}
		invalidate();
	}
	
    public void onDestroy() {
    	if (mBmpArrow != null && !mBmpArrow.isRecycled()) {
			mBmpArrow.recycle();
			mBmpArrow = null;
		}
    } 
    
	/**
	 * A null or recycled bitmap is stored but leaves the position and the screen as they are.
	 */
	public void setArrowBitmap(Bitmap bmpArrow) {
		mBmpArrow = bmpArrow;
		if (mBmpArrow != null && !mBmpArrow.isRecycled()) {
			mPosX = 0;
			mPosY = ((float) mViewH / 2) - mBmpArrow.getHeight() / 2f;
			invalidate();
		}
	}

	/**
	 * Clears the recorded starting Y so the next setVerticalProgress takes a new reference.
	 */
	public void reset() {
		Y = -1;
		mPosX = 0;
		mPosY = ((float) mViewH / 2) - mBmpArrow.getHeight() / 2f;
		invalidate();
	}

	/**
	 * The first y becomes the reference Y, and the arrow goes to 90 + (Y - y) units, held at 80 or
	 * 100 once the difference passes MAXY. With a height of 900 (5 px per unit) and Y = 40, y = 35
	 * gives 95 units or 475 px, and y = 20 gives 100 units or 500 px, before half the arrow height
	 * is taken off.
	 */
	public void setVerticalProgress(int y) {
		if (Y == -1) {
			Y = y;
		}
		int compare = Math.abs(Y-y+90);
		int want = Math.abs(Y-y);
		if (want > MAXY) {
			if (Y > y) {
				compare = Math.abs(MAXY+90);
			} else {
				compare = Math.abs(90 - MAXY);
			}
		}
		mPosY = mDistancePerY * compare;
		
		if (mBmpArrow != null && !mBmpArrow.isRecycled()) {
		    // arrow need move to center
		    // cut half of arrow height
		    mPosY -= mBmpArrow.getHeight() / 2f;
		}
		
		invalidate();
	}

	/**
	 * Returns the reference Y, or -1 before the first setVerticalProgress or after reset.
	 */
	public int getVerticalProgress() {
		return Y;
	}

	public void setImageBitmap(Bitmap bmp) {
		mBmpThumb = bmp;
		invalidate();
	}

	/**
	 * 90 and 270 are swapped to turn the drawing opposite to the given angle; 180 and any other
	 * value keep the last angle.
	 */
	public void setDegress(int degress) {
		switch (degress) {
		case 0:
			mDegress = degress;
			break;
		case 90:
			mDegress = 270;
			break;
		case 270:
			mDegress = 90;
			break;
		}
		invalidate();
	}

}
