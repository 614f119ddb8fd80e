/*
 * A RelativeLayout that stacks a full-size ImageView under a full-size, centred, white TextViewEx
 * to form a button from a picture plus an icon above text. Two styleable attributes, read at index
 * 0 and index 1, give the icon and the text resource, and 0 means not set.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.R;

public class ButtonEx extends RelativeLayout {
	private ImageView mImageView = null;
	private TextViewEx mTextView = null;
	
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonEx);
		int resid = array.getResourceId(0, 0);
		if (resid != 0)
			setImageResource(resid);
		resid = array.getResourceId(1, 0);
		if (resid != 0)
			setText(resid);
		array.recycle();
	}
	
	public ButtonEx(Context context) {
		super(context);
		initControls();
	}
	
	private void initControls() {
		mImageView = new ImageView(getContext());
		// Added first, so the text view is drawn over it.
		addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTextView = new TextViewEx(getContext());
		mTextView.setTextColor(0xffffffff);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		mImageView.setImageResource(resid);
	}
	
	public void setImageResource(int resid) {
		Drawable drawableTop = getResources().getDrawable(resid);
		// The drawable goes above the text at its intrinsic size.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
	}
	
	public void setText(int resid) {
		mTextView.setText(resid);
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
}
