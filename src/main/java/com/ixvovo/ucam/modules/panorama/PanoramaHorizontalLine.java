/*
 * Draws a level guide for panorama shooting: a gray reference line through the view's centre, a
 * dashed white line tilted by the device angle, and two dot bitmaps on the reference line that
 * move with the panorama position. setAllAngle or setLandscapeAngle set the line's ends and,
 * through mCurrentType and mPanoWidth, the axis the dots run along. setPanoramaPosition then moves
 * the dots within mPanoWidth. onDraw reads all of this state after each invalidate.
 */
package com.ixvovo.ucam.modules.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;

public class PanoramaHorizontalLine extends View {
	/**
	 * Ends of the tilted line in view pixels. If both x values are zero, onDraw treats the line as
	 * unset and draws nothing.
	 */
	int mStartXCoordinate;
	int mEndXCoordinate;
	int mStartYCoordinate;
	int mEndYCoordinate;
	/**
	 * Length in pixels of the axis the dots travel: the view height in mode 0 and the view width
	 * in mode 1. A value of 0 stops setPanoramaPosition.
	 */
	int mPanoWidth = 0;
	private int mFirstDotPosition;
	private int mSecondDotPosition;
	private int mStartPosition;
	private int mCurrentPosition;
	private int mCurrentType = 0; //0，水平模式；1，竖直模式
	private Bitmap mDotBitmap;
	Paint mCurrentPaint;
	Paint mBackgroundPaint;
	private boolean mIsSensorEventSupported;
	private Context mContext;
	
	public PanoramaHorizontalLine(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mIsSensorEventSupported = Models.isSensorEventSupported();
		mContext = context;
	}
	
	public PanoramaHorizontalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsSensorEventSupported = Models.isSensorEventSupported();
		mContext = context;
	}
	
	public void setAllAngle(int mCurrentAngle,int Z){
		//角度超出-90°到90°时不处理；竖直角度在-45°到45°之间为水平模式，Z角度在-45°到45°之间为竖直模式
		if(mCurrentAngle>90||mCurrentAngle<-90||Z>90||Z<-90){
			return;
		}
		int tmpType = 0, tmpWidth = 0;
		if(mCurrentAngle<45&&mCurrentAngle>=-45){
			tmpType = 0;
			tmpWidth = getHeight();
			double tempEndX;
			// Example: width 400 and angle 10° give an offset of about 35, so the line runs from x
			// 235 at the top to x 164 at the bottom. The sign flips with Z's sign and with sensor
			// support.
			if(mIsSensorEventSupported&&(Z>0)||!mIsSensorEventSupported&&(Z<0)){
				tempEndX = getWidth()*Math.tan(mCurrentAngle * Math.PI / 180)/2;
			}else{
				tempEndX = -getWidth()*Math.tan(mCurrentAngle * Math.PI / 180)/2;
			}	
			mStartXCoordinate = (int)(getWidth()/2+tempEndX);
			mEndXCoordinate = (int)(getWidth()/2-tempEndX);
			mStartYCoordinate = 0;
			mEndYCoordinate = getHeight();
		}  
		// This check runs after the first branch, so when both angles are within range the
		// horizontal line wins. When neither is, the type falls to 0 and mPanoWidth to 0, which
		// keeps the old line but stops the dots moving.
		if (Z >= -45 && Z < 45) {
			tmpType = 1;
			tmpWidth = getWidth();
			double tempEndY;
			if (mIsSensorEventSupported && (mCurrentAngle > 0)
					|| !mIsSensorEventSupported && mCurrentAngle < 0) {
				tempEndY = getWidth() * Math.tan(Z * Math.PI / 180) / 2;
			} else {
				tempEndY = -getWidth() * Math.tan(Z * Math.PI / 180) / 2;
			}
			mStartYCoordinate = (int) (getHeight() / 2 + tempEndY);
			mEndYCoordinate = (int) (getHeight() / 2 - tempEndY);
			mStartXCoordinate = 0;
			mEndXCoordinate = getWidth();
		}
		// Either a type change or a width change re-centres the dots.
		if (tmpType != mCurrentType) {
			mCurrentType = tmpType;
			resetDotPosition();
		}
		if (tmpWidth != mPanoWidth) {
			mPanoWidth = tmpWidth;
			resetDotPosition();
		}

		invalidate();
	}

	public void setLandscapeAngle(int mCurrentAngle, int Z) {
		//水平角度在阈值范围内时按当前角度画线，超出阈值时按Z角度处理
		if (mCurrentAngle > 90 || mCurrentAngle < -90) {
			return;
		}
		int temp = mCurrentAngle;
		int relative = 45;
		// One device model, matched by name, halves the angle and widens the threshold to 60.
		if ("HTC_One_X".equals(Models.getModel())) {
			temp = mCurrentAngle / 2;
			relative = 60;
		}
		if (mCurrentAngle < relative && mCurrentAngle > -relative) {
			// Example: width 400 and angle 20° give x 272 at the top and 127 at the bottom.
			mStartXCoordinate = (int) (getWidth()
					* (1.0 + Math.tan(temp * Math.PI / 180)) / 2);
			mEndXCoordinate = (int) (getWidth()
					* (1.0 - Math.tan(temp * Math.PI / 180)) / 2);
		} else if ((mCurrentAngle >= relative && mCurrentAngle < 90)
				|| (mCurrentAngle > -90 && mCurrentAngle <= -relative)) {
			// At exactly ±90 neither branch runs, and the x ends keep their old values.
			temp = Z;
			if (mCurrentAngle > 0) {
				mStartXCoordinate = (int) (getWidth()
						* (1.0 - Math.tan(temp * Math.PI / 180)) / 2);
				mEndXCoordinate = (int) (getWidth()
						* (1.0 + Math.tan(temp * Math.PI / 180)) / 2);
			} else {
				mStartXCoordinate = (int) (getWidth()
						* (1.0 + Math.tan(temp * Math.PI / 180)) / 2);
				mEndXCoordinate = (int) (getWidth()
						* (1.0 - Math.tan(temp * Math.PI / 180)) / 2);
			}
		}
		mStartYCoordinate = 0;
		mEndYCoordinate = getHeight();
		// Only the first call sets the dot axis. The type is left unchanged.
		if (mPanoWidth == 0) {
			mPanoWidth = getHeight();
			resetDotPosition();
		}
		invalidate();
	}

	public void setPanoramaPosition(double pos) {
		if (mPanoWidth > 0) {
			// A start of 0 counts as unset, so the first position that truncates to a nonzero
			// value becomes the origin.
			if (mStartPosition == 0) {
				mStartPosition = (int) pos;
			}
			mCurrentPosition = (int) pos;
			int temp = mCurrentPosition - mStartPosition;
			// Java's remainder keeps the sign, so temp lies strictly between -mPanoWidth and
			// mPanoWidth. Adding mPanoWidth below keeps the sum positive before the next modulo.
			temp = temp % mPanoWidth;
			if (mCurrentType == 1) {
				temp = -temp;
			}
			// Example: width 1000, start 100 and current 400 give temp 300, first dot 200 and
			// second dot 700, always half the axis apart.
			mFirstDotPosition = mPanoWidth / 2 - temp + mPanoWidth;
			mFirstDotPosition = mFirstDotPosition % mPanoWidth;
			mSecondDotPosition = mFirstDotPosition + mPanoWidth / 2;
			mSecondDotPosition = mSecondDotPosition % mPanoWidth;
			invalidate();
		}

	}
	
	public void resetDotPosition() {
		// The second dot lands one full axis length past the first; for example, an axis of 800
		// gives 400 and 1200.
		mFirstDotPosition = mPanoWidth / 2;
		mSecondDotPosition = mFirstDotPosition + mPanoWidth;
		invalidate();
	}

	/**
	 * onDraw decodes the dot bitmap again on the next draw after this.
	 */
	public void clear() {
		if (mDotBitmap != null) {
			mDotBitmap.recycle();
			mDotBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Paints are created on the first draw and reused after that.
		if (mBackgroundPaint == null) {
			mBackgroundPaint = new Paint();
			mBackgroundPaint.setColor(Color.GRAY);
			mBackgroundPaint.setStyle(Paint.Style.STROKE);
			mBackgroundPaint.setStrokeWidth(3f);
		}

		// Paint current Angle lines
		if (mCurrentPaint == null) {
			mCurrentPaint = new Paint();
			mCurrentPaint.setColor(Color.WHITE);
			mCurrentPaint.setAntiAlias(true);
			mCurrentPaint.setDither(true);
			mCurrentPaint.setStyle(Paint.Style.STROKE);
			mCurrentPaint.setStrokeWidth(3f);
			PathEffect effects = new DashPathEffect(new float[] { 10, 5, 10, 5 }, 1);
			mCurrentPaint.setPathEffect(effects);
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		if (mStartXCoordinate == 0 && mEndXCoordinate == 0) {
			return;
		}
		if (mCurrentType == 0) {
		    canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), mBackgroundPaint);
		} else {
		    canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mBackgroundPaint);
		}
		canvas.drawLine(mStartXCoordinate, mStartYCoordinate, mEndXCoordinate, mEndYCoordinate, mCurrentPaint);
		// Dot positions lie along the reference line's axis, and both offsets subtract half the
		// dot's width to centre it.
		if (mDotBitmap == null) {
			mDotBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.panorama_dot);
		}
		if (mCurrentType == 0) {
			canvas.drawBitmap(mDotBitmap, (getWidth() - mDotBitmap.getWidth()) / 2, mFirstDotPosition - mDotBitmap.getWidth() / 2, mCurrentPaint); // 第一个圆点
			canvas.drawBitmap(mDotBitmap, (getWidth() - mDotBitmap.getWidth()) / 2, mSecondDotPosition - mDotBitmap.getWidth() / 2, mCurrentPaint); // 第二个圆点
		} else {
			canvas.drawBitmap(mDotBitmap, mFirstDotPosition - mDotBitmap.getWidth() / 2, (getHeight() - mDotBitmap.getWidth()) / 2, mCurrentPaint); // 第一个圆点
			canvas.drawBitmap(mDotBitmap, mSecondDotPosition - mDotBitmap.getWidth() / 2, (getHeight() - mDotBitmap.getWidth()) / 2, mCurrentPaint); // 第二个圆点
		}
		super.onDraw(canvas);
	}

}
