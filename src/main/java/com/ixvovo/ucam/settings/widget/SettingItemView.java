/*
 * Shows one settings row with an icon, a text and a right-hand image, all inflated from a layout.
 * When built from XML, it also reads these resources and a position from attributes. A finished
 * tap reports that position to the AdvanceItemClick callback.
 */
package com.ixvovo.ucam.settings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class SettingItemView extends FrameLayout {

	protected ImageView mImage = null;
	protected ImageView mNextImage = null;
	protected TextView mText = null;
	protected ImageView mNewIconImage = null;
	//customized listener
	private AdvanceItemClick mItemClick;
	/**
	 * Only the XML constructor sets this, so rows created in code report position 0.
	 */
	private int position;
	//custumized listener
	public interface AdvanceItemClick {
		public void onClick(int position);
	}
	public AdvanceItemClick getmItemClick() {
		return mItemClick;
	}

	public void setmItemClick(AdvanceItemClick mItemClick) {
		this.mItemClick = mItemClick;
	}

	public SettingItemView(Context context) {
		super(context);
		initControls();
	}
	
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
		//get XML's property
		TypedArray types = context.obtainStyledAttributes(attrs,R.styleable.SettingItem);
		// The attributes are read by index 0 to 3 of the SettingItem styleable; missing resource
		// ids default to 0, and the TypedArray is recycled after the last read.
		int imageid = types.getResourceId(0, 0);
		int textId = types.getResourceId(1, 0);
		int nextid = types.getResourceId(2, 0);
		position = types.getInt(3, 0);
		setImage(imageid);
		setText(textId);
		setNextImage(nextid);
		types.recycle();
	}
	
	private void initControls() {
		inflate(getContext(), R.layout.settint_item_view, this);
		mImage = (ImageView)findViewById(R.id.image_left_icon);
		mText = (TextView)findViewById(R.id.txt_mobile_msg);
		mNextImage = (ImageView)findViewById(R.id.image_right_icon);
		mNewIconImage = (ImageView) findViewById(R.id.image_new_msg);
	}
	
	public void setImage(int resid) {
		mImage.setImageResource(resid);
	}

	public void setText(int id) {
		mText.setText(id);
	}
	
	public void setNextImage(int resid) {
		mNextImage.setImageResource(resid);
	}
	//change background immediately when touch the item
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {	
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (action == MotionEvent.ACTION_UP && mItemClick != null) {
				mItemClick.onClick(position);
			}
			break;
		default:
			break;
		}
		
		return true;
	}

}
