/*
 * Menu button view inflated from a layout holding a plain image, a circle image, a label and a
 * "new" badge. The attribute constructor inflates first so these views exist, then reads styleable
 * indexes 0 and 1 as image and text ids; showImageView switches between the plain and circle
 * images.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class ModuleMenuItem extends FrameLayout {

	protected ImageView mImage;

	protected CircleImageView mCircleImage;

	protected ImageView mNewImage;

	protected TextView mText;

	protected int mImgRes = 0;


	public ModuleMenuItem(Context context) {
		super(context);

		mImage = null;
		mCircleImage = null;
		mNewImage = null;
		mText = null;

		initControls();
	}

	public ModuleMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mImage = null;
		mCircleImage = null;
		mNewImage = null;
		mText = null;

		initControls();

		// The image id defaults to 0 and is applied anyway, while a text id of 0 leaves the label
		// with the layout's text.
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.Item);
		int imageId = types.getResourceId(0, 0);
		int textId = types.getResourceId(1, 0);
		setImage(imageId);
		if (textId != 0) {
			setText(textId);
		}

		types.recycle();
	}

	private void initControls() {
		inflate(this.getContext(), R.layout.view_moduleitem, this);
		
		mImage = (ImageView) findViewById(R.id.editor_main_btn_image);
		mCircleImage = (CircleImageView) findViewById(R.id.editor_main_btn_circleimage);
		mText = (TextView) findViewById(R.id.editor_main_btn_text);
		mNewImage = (ImageView) findViewById(R.id.editor_image_new_icon);
	}

	public void setImage(int resId) {
		// Kept in a protected field, so subclasses can read which image was set.
		mImgRes = resId;
		mImage.setImageResource(resId);
	}

	public void setText(int resId) {
		mText.setText(resId);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	/**
	 * The size is in raw pixels, not scaled sp.
	 */
	public void setTextSize(int size) {
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Casts to RelativeLayout params, so the label's parent in the layout must be a
	 * RelativeLayout; the params object is changed in place.
	 */
	public void setTextMarginTop(int margin) {
		RelativeLayout.LayoutParams GroupParams = (RelativeLayout.LayoutParams) mText.getLayoutParams();  
		GroupParams.topMargin = margin;  
	}

	public void setNewImageVisible() {
		mNewImage.setVisibility(View.VISIBLE);
	}


	public ImageView getImageView() {
		return mImage;
	}

	public CircleImageView getCircleImageView() {
		return mCircleImage;
	}	

	public TextView getTextView() {
		return mText;
	}

	/**
	 * true shows the plain image and hides the circle one, and false does the reverse; the null
	 * checks let it run even when the layout lacks either view.
	 */
	public void showImageView(boolean bShow){
		if(bShow){
			if(mImage != null){
				mImage.setVisibility(View.VISIBLE);
			}
			if(mCircleImage != null){
				mCircleImage.setVisibility(View.GONE);
			}

		}else{
			if(mImage != null){
				mImage.setVisibility(View.GONE);
			}
			if(mCircleImage != null){
				mCircleImage.setVisibility(View.VISIBLE);
			}
		}
	}

}
