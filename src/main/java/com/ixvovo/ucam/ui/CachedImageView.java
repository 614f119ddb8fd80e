/*
 * Draws a bitmap decoded from a resource, scaled into the view by a Matrix.ScaleToFit rule, and
 * lets its owner free and reload the bitmap with onPause and onResume. refreshTransform rebuilds
 * the matrix whenever the bitmap, the view size or the fit rule changes. onDraw draws nothing
 * until both the bitmap and the matrix exist.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CachedImageView extends View {
	private int mRes = 0;
	private Bitmap mBmp = null;
	private Matrix mMat = null;
	private Bitmap.Config mCfg = Bitmap.Config.ARGB_8888;
	private Matrix.ScaleToFit mStf = Matrix.ScaleToFit.CENTER;
	
	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CachedImageView(Context context) {
		super(context);
	}
	
	/**
	 * Applies only to decodes made after this call.
	 */
	public void setBitmapConfig(Bitmap.Config cfg) {
		mCfg = cfg;
	}
	
	public void setScaleToFit(Matrix.ScaleToFit stf) {
		mStf = stf; 
		refreshTransform();
	}
	
	public void setImageResource(int id) {
		// A repeated id is ignored; an id of 0 or less frees the bitmap and loads nothing.
		if (mRes != id) {
			mRes = id;
			if (mBmp != null) {
				mBmp.recycle();
				mBmp = null;
			}
			if (mRes > 0) {
				mBmp = decodeResource(getResources(), mRes, mCfg);
				refreshTransform();
			}
		}
	}
	
	public Bitmap decodeResource(Resources resources, int id, Bitmap.Config cfg) {
		TypedValue value = new TypedValue();
		resources.openRawResource(id, value);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = cfg;
		opts.inScaled = true;
		opts.inDensity = value.density;
		opts.inTargetDensity = resources.getDisplayMetrics().densityDpi;
		
		// Caps the target density at 320, so a 160 dpi resource on a 480 dpi screen is scaled by 2
		// instead of 3.
		opts.inTargetDensity = Math.min(320, opts.inTargetDensity);
		
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBmp != null && mMat != null) {
			canvas.drawBitmap(mBmp, mMat, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshTransform();
	}

	public void onPause() {
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
	}

	public void onResume() {
		// Decodes again only if onPause freed the bitmap; the existing matrix is kept.
		if (mBmp == null && mRes > 0) {
			mBmp = decodeResource(getResources(), mRes, mCfg);
		}
		postInvalidate();
	}
	
	private void refreshTransform() {
		if (null == mBmp)
			return;
		
		final int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0)
			return;
		
		mMat = new Matrix();
		// With CENTER, a 200 x 100 bitmap in a 400 x 400 view scales by 2 to 400 x 200 and sits
		// 100 px from the top.
		mMat.setRectToRect(new RectF(0, 0, mBmp.getWidth(), mBmp.getHeight()), new RectF(0, 0, w, h), mStf);
	}
}
