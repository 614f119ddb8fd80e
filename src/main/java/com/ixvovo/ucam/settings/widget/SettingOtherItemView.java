/*
 * A tappable settings row that inflates a title, a value text and a right icon. It is configured
 * from the OtherItem attributes, read by index: 0 is the position, 1 the title, 2 the icon, 3 and
 * 4 string arrays, and 5 a default flag value. Rows with index 5 show a switch icon from the
 * stored on/off flag for their position, and rows without it show the stored save path. On touch
 * release the row passes its position to its OtherClickLisener.
 */
package com.ixvovo.ucam.settings.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.StorageUtils;

public class SettingOtherItemView  extends FrameLayout {

	/**
	 * These views are protected so that SettingOtherActivity, in the same package, can change a
	 * row's icon and texts directly.
	 */
	protected ImageView mNextImage = null;
	protected  TextView mText = null;
	protected TextView mValueTxt = null;
	/**
	 * Filled from attribute indexes 3 and 4, and left null when those attributes are absent.
	 */
	protected  String[] mArrays = null;
	protected  String[] mArrayValues = null;
	private  OtherClickLisener mClickLisener;
	private int position;
	private SharedPreferences mSharedPreferences;
	
	public  SettingOtherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSharedPreferences = ComboPreferences.get(context);

		// Must run before the setters below, because they use the inflated child views.
		initControls();
		TypedArray types = context.obtainStyledAttributes(attrs,R.styleable.OtherItem);
		// Defaults to 0 when the attribute is absent, so such a row acts as the save-path row.
		position = types.getInt(0, 0);
		int titleId = types.getResourceId(1, 0);
		setText(titleId);

		if(position == 0){
            mValueTxt.setVisibility(View.VISIBLE);
			// When the row has no attribute at index 5, this text is replaced below by the stored
			// save path.
			mValueTxt.setText(StorageUtils.EXTERNAL_STORAGE_DIRECTORY + getResources().getString(R.string.text_ucam_save_path_summary));
		}

        int nextId = types.getResourceId(2, 0);
		if(nextId != 0){
			setNextImage(nextId);
		}

        // A value at index 5 makes the row a flag row: positions 5, 6 and 8 read their stored key,
        // with that resource string as the default. "on" shows switch_on and anything else shows
        // switch_off.
        int value = types.getResourceId(5, 0);
        if (value != 0) {
            String defaluValue = null;

            if (position == 5) defaluValue = mSharedPreferences.getString("sf_pref_app_update_onoff_key",getResources().getString(value));
            else if(position == 6) defaluValue = mSharedPreferences.getString("sf_pref_kddi_shake_onoff_key",getResources().getString(value));
            else if(position == 8) defaluValue = mSharedPreferences.getString("sf_pref_xiaomi_push_message_onoff_key",getResources().getString(value));

            if (defaluValue.equals("on")) setNextImage(R.drawable.switch_on);
            else setNextImage(R.drawable.switch_off);
        } else {
            // Shows the stored save path, or StorageUtils.DEFAULT_DIRECTORY when none is stored.
            String defaluValue = mSharedPreferences.getString("sf_pref_ucam_select_path_key", StorageUtils.DEFAULT_DIRECTORY);
            setDefaluText(defaluValue);
        }

        int arrayId = types.getResourceId(3, 0);
		if(arrayId != 0){
			mArrays = getResources().getStringArray(arrayId);
		}

        int arrayValueId = types.getResourceId(4, 0);
		if(arrayValueId != 0){
			mArrayValues = getResources().getStringArray(arrayValueId);
		}
	}

	public interface OtherClickLisener{
		public void onListeren(int postion,SettingOtherItemView view);
	}

	public OtherClickLisener getmClickLisener() {
		return mClickLisener;
	}

	public void setmClickLisener(OtherClickLisener mClickLisener) {
		this.mClickLisener = mClickLisener;
	}

	private void initControls() {
		inflate(getContext(), R.layout.set_other_item, this);
		mText = (TextView) findViewById(R.id.mobile_msg);
		mNextImage = (ImageView) findViewById(R.id.right_icon);
		mValueTxt = (TextView)findViewById(R.id.mobile_value);
	}

	public void setText(int resId) {
		mText.setText(resId);
	}

	public void setDefaluText(String value){
		mValueTxt.setText(value);
	}
	public void setNextImage(int resId) {
		mNextImage.setImageResource(resId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
	        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (action == MotionEvent.ACTION_UP && mClickLisener != null) {
                	mClickLisener.onListeren(position,this);
                }
                break;
            default:
                break;
        }
	    return true;
	}
}
