/*
 * A SeekBar that, while pressed, shows a popup holding a CircleImageView coloured by setColor, and
 * keeps that popup centred over the thumb. ACTION_DOWN shows the popup and ACTION_UP dismisses it.
 * Each onDraw moves and resizes the popup from the measured popup content and the bar's screen
 * position.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.UiUtils;

public class BalloonColorSeekBar extends SeekBar {

	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private CircleImageView mTvProgress;
	private View mView;
	private int[] mPosition; 
	private float mScale = 1.0f; //DPI  0.75 , 1.0, 1.5, 2.0
	/**
	 * Thumb width in pixels, used to centre the popup: 40 on 2.0-density screens, otherwise 42.
	 */
	private int mThumbWidth = 42;
	public BalloonColorSeekBar(Context context ) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.balloon_color_seekbar_popwindow_layout, null);
		mTvProgress = (CircleImageView) mView.findViewById(R.id.circlePop);
		// The inflated view has not been laid out, so its width and height are 0 here; onDraw
		// passes the measured size through update.
		mPopupWindow = new PopupWindow(mView, mView.getWidth(), mView.getHeight(), true);
		mPosition = new int[2];
		mScale = context.getResources().getDisplayMetrics().density;
		if (mScale == 2.0f) {
			mThumbWidth = 40;
		}	
	}

	public BalloonColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.balloon_color_seekbar_popwindow_layout, null);
		mTvProgress = (CircleImageView) mView.findViewById(R.id.circlePop);
		mPopupWindow = new PopupWindow(mView, mView.getWidth(), mView.getHeight(), true);
		mPosition = new int[2];
		mScale = context.getResources().getDisplayMetrics().density;
		if (mScale == 2.0f) {
			mThumbWidth = 40;
		}			
	}

	public void setColor(int color){
		mTvProgress.setBackgroundColor(color);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getLocationOnScreen(mPosition);
			mPopupWindow.showAsDropDown(this, (int)event.getX(), mPosition[1]+30);
			break;
		case MotionEvent.ACTION_UP:
			mPopupWindow.dismiss();
			break;
		}
		
		// The SeekBar still handles every touch; during a drag the popup moves only through the
		// redraws the progress change causes.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Measures with UNSPECIFIED specs so the popup content reports its natural size.
	 */
	private int getViewWidth(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}
	
	private int getViewHeight(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredHeight();
	}
	
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Integer thumb offset: a width of 300, thumb 42 and progress 50 of 100 give 50 * 258 /
		// 100 = 129 px.
		final int thumb_x = (getProgress() * (getWidth() - mThumbWidth)/ getMax());
		
		super.onDraw(canvas);
		if (mPopupWindow != null) {
			try {
				getLocationOnScreen(mPosition);
				// The x value puts the popup's centre on the thumb's centre; the y value is the
				// screen height minus the bar's screen top, less 18.
				mPopupWindow.update(mPosition[0] + thumb_x - getViewWidth(mView)/2 + mThumbWidth/2 , UiUtils.screenHeight() - mPosition[1] -18
						, getViewWidth(mView), getViewHeight(mView));
			} catch (Exception e) {
                // popup update failures are ignored
			}
		}

	}
	
}
