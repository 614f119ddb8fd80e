/*
 * A settings row inflated from set_other_item whose behaviour depends on a position read from its
 * XML attributes. When built, row 0 hides its value text and sets the password flag in default
 * shared preferences to whether a password file exists, choosing icon and text to match. Rows 2
 * and up show a more icon. The row handles its own touches, shows a pressed state, and reports its
 * position to the registered listener when the finger lifts.
 */
package com.ixvovo.ugallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.gallery.privateimage.util.PasswordUtils;

public class UgallerySettingItemView extends FrameLayout {
    protected ImageView mNextImage = null;
    protected TextView mText = null;
    protected TextView mValueTxt = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Taken from attribute index 0, defaulting to 0, and passed back to the listener on each
     * click.
     */
    private int position ;
    private UgallerySettingLisener mClickLisener;
	public UgallerySettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSharedPreferences =PreferenceManager.getDefaultSharedPreferences(context);
		initControls();
		// In the UgallerySettingItem styleable, index 0 gives the position and index 1 the title
		// string resource.
		TypedArray types = context.obtainStyledAttributes(attrs,R.styleable.UgallerySettingItem);
		position=types.getInt(0,0);
		int textId = types.getResourceId(1, 0);
		setText(textId);
		if(position==0){
			mValueTxt.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Overwrites any stored flag, so on each construction it matches whether the password
			// file exists.
			if(PasswordUtils.isPasswordFileExist()){
				editor.putBoolean("sf_pref_settings_creatpwd", true);
				mValueTxt.setText(getResources().getString(R.string.text_settings_use_pwd));
				this.setNextImage(R.drawable.btn_setting_btn_open);
			}else{
				editor.putBoolean("sf_pref_settings_creatpwd", false);
				mValueTxt.setText(getResources().getString(R.string.text_settings_close_pwd));
				this.setNextImage(R.drawable.btn_check);
			}
			editor.commit();
		}else if(position>=2){
			setNextImage(R.drawable.ic_btn_round_more);
		}
		
		
	}
	 private void initControls() {
			LayoutInflater.from(getContext()).inflate(R.layout.set_other_item, this);
			mText=(TextView)findViewById(R.id.mobile_msg);
			mNextImage=(ImageView)findViewById(R.id.right_icon);
			mValueTxt = (TextView)findViewById(R.id.mobile_value);
	    }
	 
	 public void setText(int textId){
    	mText.setText(textId);
    }
    public void setNextImage(int Imageid){
    	mNextImage.setImageResource(Imageid);
    }
    
    public void setmClickLisener(UgallerySettingLisener lisener){
    	this.mClickLisener=lisener;
    }
    
    //处理点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			// Cancel only clears the pressed state; the listener is called on ACTION_UP and only
			// when one has been set.
			if (event.getAction() == MotionEvent.ACTION_UP && mClickLisener != null) {
				mClickLisener.onListeren(position,this);
			}
			break;
		default:
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the later move and up
		// events coming to this view.
		return true;
    }
    
	/**回调接口*/
	public interface UgallerySettingLisener{
		/**
		 * Receives the row's position and the row itself, so the listener can change the row's
		 * icon and text.
		 */
		void onListeren(int position,UgallerySettingItemView view);
	}
}
