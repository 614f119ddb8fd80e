/*
 * Shows three category labels in a row, with the selected one at half the screen width and the
 * other two at a quarter, and animates a width swap when the selection changes. A tap on a label
 * goes through onClick to moveTo, which starts the animation from the current index and tells the
 * listener. tempmove and reset do the same swap without telling it. mCurrentIndex is the only
 * shared state and starts at the centre label (1), which matches the starting widths.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class MagiclenCategory extends FrameLayout implements View.OnClickListener {
	/**
	 * Labels found by id in the inflated layout; any index passed to moveTo or tempmove must be 0,
	 * 1 or 2 because it indexes this array.
	 */
	private TextView mTvCate[] = new TextView[3];
	private int mSelectW = 0;
	/**
	 * Index of the selected label; it starts at 1 because initControls gives the middle label the
	 * wide width.
	 */
	private int mCurrentIndex =1 ;
	public MagiclenCategory(Context context) {
		super(context);
		initControls();
	}
	
	public MagiclenCategory(Context context,AttributeSet attrs) {
		super(context,attrs);
		initControls();
	}
	
	public MagiclenCategory(Context context,AttributeSet attrs,int src) {
		super(context,attrs,src);
		initControls();
	}
	
	private void initControls() {
		// The label layout params are cast to RelativeLayout.LayoutParams, so the inflated layout
		// must place the labels in a RelativeLayout.
		inflate(getContext(),R.layout.layout_magiclenmenu_category,this);
		mTvCate[0] = (TextView) findViewById(R.id.cate0);
		mTvCate[1] = (TextView) findViewById(R.id.cate1);
		mTvCate[2] = (TextView) findViewById(R.id.cate2);
		mTvCate[0].setOnClickListener(this);
		mTvCate[1].setOnClickListener(this);
		mTvCate[2].setOnClickListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// On a 1080-pixel-wide screen mSelectW is 540, so the widths below become 270, 540 and
		// 270.
		mSelectW = dm.widthPixels /2;
		
		RelativeLayout.LayoutParams param0 = (RelativeLayout.LayoutParams) mTvCate[0].getLayoutParams();
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mTvCate[1].getLayoutParams();
		RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mTvCate[2].getLayoutParams();
		
		param0.width = mSelectW/2;
		param1.width = mSelectW;
		param2.width = mSelectW/2;
		
		mTvCate[0].requestLayout();
		mTvCate[1].requestLayout();
		mTvCate[2].requestLayout();
	}
	
	
	public  void moveTo(int index){
		
		// A tap on the selected label does nothing, so the listener fires only on a real change;
		// mCurrentIndex is updated at once, before the animation ends.
		if(mCurrentIndex!= index)
		{
			StartAnimator(index,mCurrentIndex);
			mCurrentIndex = index;
			if (mListener != null) {
				mListener.onCategoryChanged(index);
			}
		}
	}
	
	/**
	 * Same width swap as moveTo, but the listener is not called.
	 */
	public void tempmove(int index){
		if(mCurrentIndex!= index)
		{
			StartAnimator(index,mCurrentIndex);
			mCurrentIndex = index;
		}
	}
	
	private void StartAnimator(final int selectIndex,final int lastIndex){
		ValueAnimator vanim = ValueAnimator.ofInt(mSelectW/2, mSelectW);
		vanim.setDuration(330);
		vanim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int f = (Integer)animation.getAnimatedValue();
				// f grows from mSelectW/2 to mSelectW while f2 shrinks the other way, so the two
				// widths always add up to 1.5·mSelectW and the row keeps its total width; with
				// mSelectW 540, f=270 gives f2=540 and f=540 gives f2=270.
				int f2 = mSelectW - (f -mSelectW/2);
				RelativeLayout.LayoutParams L = (RelativeLayout.LayoutParams) mTvCate[selectIndex].getLayoutParams();
				L.width = f;
				RelativeLayout.LayoutParams L2 = (RelativeLayout.LayoutParams) mTvCate[lastIndex].getLayoutParams();
				L2.width = f2;
				
				mTvCate[selectIndex].requestLayout();
				mTvCate[lastIndex].requestLayout();
				
				Log.d("devlog","f="+f+",f2="+f2);
			}
		});
		vanim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		vanim.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cate0:
			moveTo(0);
			break;
		case R.id.cate1:
			moveTo(1);
			break;
		case R.id.cate2:
			moveTo(2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the selection to the centre label without calling the listener.
	 */
	public void reset(){
		tempmove(1);
	}
	
	public interface OnCategoryChangedListener {
		public void onCategoryChanged(int index);
	}
	
	private OnCategoryChangedListener mListener = null;
	public void setOnCategoryChangedListener(OnCategoryChangedListener l){
		mListener = l;
	}
}
