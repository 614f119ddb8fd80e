/*
 * A dialog preference that edits a brightness value from 0.1 to 1.0 in steps of 0.1, with an
 * optional checkbox to follow the system screen brightness. The dialog view places a seek bar
 * layout inside the base dialog's content area. On bind, the saved value sets the seek bar, a
 * disabled grey bar shows the system brightness, and the saved "assystembrightness" preference
 * chooses which bar is visible. Changes are reported live through OnChangeListener.onChange, the
 * btn_confirm button stores the seek bar value and reports onConfirm, and btn_cancel reports
 * onCancel; both close the dialog.
 */
package com.ixvovo.ucam.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvovo.ucam.R;

import java.util.Locale;

public class MySeekBarPreference extends MyDialogPreference {

	/**
	 * Mirrors the checkbox; it is set only from the checkbox listener and read on confirm to pick
	 * the system-derived value.
	 */
	public boolean isCheck = false;
	private Context mContext;
	
	
	private OnChangeListener mChangeListener;
	
	public void setOnChangeListener (OnChangeListener l) {
		mChangeListener = l;

	}
	
    private SeekBar mSeekBar;
    private SeekBar mGreyBar;
    private CheckBox mCheckBox;
    private RelativeLayout mCheckLayout;
    private boolean mIsScreen;
    
    /**
     * Raw system brightness read from Settings.System; if the setting is missing it keeps its
     * earlier value, which is 0 before the first successful read.
     */
    private float mSystemProgress;
    
    private View root;
    /**
     * isVisible decides whether the follow-system checkbox row is shown; the attribute constructor
     * leaves it hidden.
     */
    public MySeekBarPreference(Context context, boolean isVisible) {
		super(context);
		mContext = context;
		this.mIsScreen = isVisible;
	}
    
    public MySeekBarPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mContext = context;
    }

    @Override
    protected View onCreateDialogView() {
        root = super.onCreateDialogView();
        ViewGroup content = (ViewGroup) root.findViewById(R.id.custom_dialog_content);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preference_widget_seekbar_new, content);
        return root;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        SharedPreferences mSharedPrefences = PreferenceManager.getDefaultSharedPreferences(mContext);
        
        try {
			mSystemProgress = android.provider.Settings.System.getInt(mContext.getContentResolver(),
			        android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Progress runs 0..9 (MAX-MIN) and is converted by toSeekBarProgress and
        // fromSeekBarProgress; the end labels come from the same converter, so progress 0 reads
        // "0.1" and progress 9 reads "1.0".
        mSeekBar.setMax(MAX-MIN);
        mSeekBar.setEnabled(true);
        mSeekBar.setProgress(toSeekBarProgress(getValue()));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	if(mChangeListener != null){
					mChangeListener.onChange(Float.parseFloat(fromSeekBarProgress(progress)));
				}
            }
        });
        ((TextView) view.findViewById(R.id.min)).setText(fromSeekBarProgress(0));
        ((TextView) view.findViewById(R.id.max)).setText(fromSeekBarProgress(9));
        
        mCheckLayout = (RelativeLayout)view.findViewById(R.id.check_box_rl);
        if (mIsScreen) {
        	mCheckLayout.setVisibility(View.VISIBLE);
        	
		}
        
        mGreyBar = (SeekBar)view.findViewById(R.id.seekbar_grey);
        mGreyBar.setMax(MAX-MIN);
        mGreyBar.setEnabled(false);
        mGreyBar.setProgress(mSeekBar.getProgress());
        
        mCheckBox = (CheckBox)view.findViewById(R.id.check_box);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				mCheckBox.setChecked(isChecked);
				if(isChecked){
					try {
						mSystemProgress = android.provider.Settings.System.getInt(mContext.getContentResolver(),
						        android.provider.Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					
					// System brightness 0..255 is scaled to one decimal: 128/255 = 0.502, rounded
					// to 0.5, shown on the grey bar as progress (int)(10*0.5 - 1) = 4.
					float newProgress = (float)mSystemProgress/255f;
					
					newProgress = Math.round(newProgress*10)/10f;
					
					if(mChangeListener != null){
						mChangeListener.onChange(newProgress);
					}
					mSeekBar.setVisibility(View.GONE);
					mGreyBar.setVisibility(View.VISIBLE);
					int progress = (int)(10*newProgress - MIN);
					mGreyBar.setProgress(progress);
					
				}else{
					// Unchecking brings back the user seek bar and reports its current value, so
					// the preview goes from system brightness back to the chosen one.
					mSeekBar.setVisibility(View.VISIBLE);
					mGreyBar.setVisibility(View.GONE);
					if(mChangeListener != null){
						mChangeListener.onChange(Float.parseFloat(fromSeekBarProgress(mSeekBar.getProgress())));
					}
				}
				isCheck = isChecked;
				
			}
		});
        
        float newProgress = (float)mSystemProgress/255f;
		
		newProgress = Math.round(newProgress*10)/10f;
        // Defaults to following system brightness when nothing is saved. setChecked below runs the
        // checkbox listener only when the state actually changes; that listener is what sets
        // isCheck and sends onChange, so if the box already has that state, isCheck keeps its
        // prior value.
        boolean autuProgress = mSharedPrefences.getBoolean(
        			"sf_pref_camera_screen_assystembrightness_key", true);
        
        if(autuProgress){
        	mSeekBar.setVisibility(View.GONE);
        	mGreyBar.setVisibility(View.VISIBLE);
        	mCheckBox.setChecked(true);
        	
        }else{
        	mSeekBar.setVisibility(View.VISIBLE);
        	mGreyBar.setVisibility(View.GONE);
        	mCheckBox.setChecked(false);
        }
        
        
        View cancelButton = view.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The seek bar value is stored even while following the system; only the value
				// passed to onConfirm switches, e.g. progress 7 stores "0.8" while onConfirm may
				// get 0.5.
				String value = fromSeekBarProgress(mSeekBar.getProgress());
        		setValue(value);
        		setSummary(value);
        		
        		float newProgress = Float.parseFloat(fromSeekBarProgress(mSeekBar.getProgress()));
        		if(isCheck){
        			float f = (float) mSystemProgress / 255f;
        			
        			newProgress = Math.round(f*10)/10f;
        			
        		}
        		if (mChangeListener != null) {
        			mChangeListener.onConfirm(newProgress);
        		}
        		Dialog dialog = getDialog();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
			}
		});
        
        View confirmButton = view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mChangeListener != null) {
					mChangeListener.onCancel();
				}
				Dialog dialog = getDialog();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
			}
		});
        
    }
    
    /**
     * False before the dialog has been bound, since the checkbox is only looked up in
     * onBindDialogView.
     */
    public boolean getCheckBoxStatues(){
    	return mCheckBox != null && mCheckBox.isChecked();
    }
    
    public static final int MIN = 1;
    public static final int MAX = 10;
    public static final int OFFSET = 1;

    /**
     * Adds OFFSET and divides by 10, formatting with Locale.US so the decimal mark is a dot that
     * Float.parseFloat reads back; progress 4 gives "0.5".
     */
    private String fromSeekBarProgress(int progress) {
    	
        return String.format(Locale.US, "%.1f", (progress+OFFSET)/10f);
    }

    /**
     * Inverse of fromSeekBarProgress: "0.5" gives 10*0.5 - 1 = 4. An unparsable value is logged
     * and treated as 1.0, which gives progress 9.
     */
    private int toSeekBarProgress(String value) {
    	float progress = 1f;
    	try {
			progress = Float.parseFloat(value);
		} catch (Exception e) {
			Log.e("MySeekBarPreference", " toSeekBarProgress catch a parseFloat error");
		}
    	
        return (int)(10*progress - MIN);
    }
    
    /**
     * Takes effect only after onCreateDialogView has set root, and only if that view contains
     * imageView1.
     */
    public void setTitleImageView(int id){
    	if(root != null){
    		ImageView imageView = (ImageView)root.findViewById(R.id.imageView1);
    		if(imageView != null){
    			imageView.setImageDrawable(mContext.getResources().getDrawable(id));
    		}
    	}
    }
    
    public interface OnChangeListener{
		public void onChange(float value);
		public void onConfirm(float value);
		public void onCancel();
	}
}
