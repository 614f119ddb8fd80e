/*
 * Draws one line of white, horizontally centred text from a string resource, turned about the
 * view's centre by the angle set through setDegress. init loads the text and sizes once and puts
 * the view on a software layer. onSizeChanged stores the size that onDraw uses both as the
 * rotation pivot and to place the text.
 */
package com.ixvovo.ucam.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;

public class ArrowAlterView extends View {
	private Paint mPaint = new Paint();
	private int mViewW;
	private int mViewH;
	private int mBgStrokewidth;
	private int mTextSize;
	private String mStr = null;
	
	/**
	 * Canvas rotation in degrees; setDegress only ever stores 0, 90, 180 or 270.
	 */
	private int mDegress;
	
	public ArrowAlterView(Context context) {
		super(context);
		init();
	}

	public ArrowAlterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ArrowAlterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBgStrokewidth = DensityUtil.dip2px(getContext(),90);
		mTextSize = DensityUtil.dip2px(getContext(),16);
		mStr = getContext().getString(R.string.panorama_alter1);
		mDegress = 0;
		disableHWAccelerated();
	}
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAccelerated() {
        // setLayerType exists only from API 11, so older releases keep their default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewW = w;
		mViewH = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// save and restore keep the rotation from reaching anything drawn later on the same
		// canvas.
		canvas.save();
		canvas.rotate(mDegress, mViewW/2f, mViewH/2f);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float startY = mDegress==0 || mDegress == 180?mViewW/2f:mViewH/2f;
		float startX = mDegress==0 || mDegress == 180?(mViewH/2f+mBgStrokewidth*3/4f):(mViewW/2f+mBgStrokewidth*3/4f);
		
		// The baseline sits three quarters of mBgStrokewidth below the centre: with a 180 px
		// stroke width and a height of 800, it is 400 + 135 = 535.
		canvas.drawText(mStr, (float)mViewW/2, mViewH/2f+mBgStrokewidth*3/4f, mPaint);
		canvas.restore();
	}

	/**
	 * 90 and 270 are swapped, so the text turns opposite to the given angle; any other value keeps
	 * the last angle but still redraws.
	 */
	public void setDegress(int degress) {
		switch (degress) {
		case 0:
			mDegress = 0;
			break;
		case 90:
			mDegress = 270;
			break;
		case 180:
			mDegress = 180;
			break;
		case 270:
			mDegress = 90;
			break;
		}
		invalidate();
	}

}
