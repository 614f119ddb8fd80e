package com.ixvovo.ucam.modules;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucomm.stat.StatApi;

/**
 * Base for camera modules. It builds the quick-settings popup, whose icons each toggle or cycle
 * one camera preference.
 */
public abstract class BaseModule
        implements CameraModule,
        FocusOverlayManager.Listener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        OnModuleMenuVisibleListener {
	protected CameraActivity mActivity;
    protected ImageView continuouShooting;
    protected ImageView timer;
    protected ImageView antiShake;
    protected ImageView gridLine;
    protected ImageView touchCapture;
    protected ImageView muteNotic;
    protected ImageView muteVideo;
    protected ImageView moreSetting;
    View popupView;
    /**
     * Each module instance creates its own handler when it is constructed.
     */
    protected BaseHandler mHandler = new BaseHandler();
    protected PreferenceGroup mPreferenceGroup;      
    
    /**
     * key lists the preference keys the current module supports, and only those icons are enabled.
     * mActivity must be set before this is called, and rootView must contain every settings view
     * looked up here.
     */
    protected void initPopupContrl(View rootView, String[] key){
    	//Init Popup contrls
        touchCapture = (ImageView)rootView.findViewById(R.id.cameraSettingTouchScreen);
        continuouShooting = (ImageView)rootView.findViewById(R.id.cameraSettingContinuousShooting);
        timer = (ImageView)rootView.findViewById(R.id.cameraSettingTiming);
        antiShake = (ImageView)rootView.findViewById(R.id.cameraSettingAntiShake);
        gridLine = (ImageView)rootView.findViewById(R.id.cameraSettingGridLine);
        muteNotic = (ImageView)rootView.findViewById(R.id.cameraSettingMute);
        muteVideo = (ImageView)rootView.findViewById(R.id.cameraSettingVideoMute);
        moreSetting = (ImageView)rootView.findViewById(R.id.cameraSettingMoreSetting);
        
        touchCapture.setEnabled(false);
        continuouShooting.setEnabled(false);
        timer.setEnabled(false);
        antiShake.setEnabled(false);
        gridLine.setEnabled(false);
        // Only these six icons start disabled. Video mute and more-settings keep whatever state
        // the layout gives them.
        muteNotic.setEnabled(false);
        //Set the enable state of icons by the preference
        for (int i = 0; i < key.length; i++) {
	        if (key[i].equals("sf_pref_camera_shuttersoundmute_key")) {
	            muteNotic.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_touch_takingpicture_key")) {
	        	touchCapture.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_broutcapture_key") && mActivity.moduleId != 17) {
	        	continuouShooting.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_delaycapture_key")) {
	            timer.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_antivibrate_key")) {
	        	antiShake.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_splitline_key")) {
	        	gridLine.setEnabled(true);
	        } else if (key[i].equals("pref_video_mute_key")) {
	        	muteNotic.setVisibility(View.GONE);
	        	rootView.findViewById(R.id.cameraSettingMuteText).setVisibility(View.GONE);
	        	muteVideo.setVisibility(View.VISIBLE);
	        	rootView.findViewById(R.id.cameraSettingVideoMuteText).setVisibility(View.VISIBLE);
	        }
        }
        
        // Without a preference group this returns before any click or touch listener is attached.
        // The icons then keep their enabled state but do nothing when tapped.
        if (mPreferenceGroup == null) {
        	return;
        }
        
        // Each block styles an icon from its stored value only if the preference exists and the
        // icon was enabled above. Otherwise the layout's default drawable stays.
        if (null != mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key")) {
	        if (touchCapture.isEnabled()) {
	        	if(mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key").getValue().equals("off")){
		            touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
		        }else {
		        	touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_pressed));
		        	((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#6dd4bf"));
		        }
	        } 
        }
        
        if (null != mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key")) {
        	if (continuouShooting.isEnabled()) {
        		if(mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").getValue().equals("off")){
	        		continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	        		((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	        	}else{
	        		continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_pressed));
	        		((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#6dd4bf"));
	        	}
        	} 	
        }
       
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key")) {	        
	        if (timer.isEnabled()) {
	            String valval = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key").getValue();
	            ((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#6dd4bf"));
	            if(valval.equals("off")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
		    	}else if(valval.equals("3")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_3));
		    	}else if(valval.equals("5")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_5));
		    	}else if(valval.equals("10")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_10));
		    	}
	            }
            }  
        
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key")) {
	        
	        if (antiShake.isEnabled()) {
	        	String valval = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key").getValue();
	            ((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#6dd4bf"));
	            if(valval.equals("off")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
		    	}else if(valval.equals("0.5")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_0));
		    	}else if(valval.equals("1")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_1));
		    	}else if(valval.equals("2")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_2));
		    	}      	
	          } 
        }    
       
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_splitline_key")) {
	        
	        if (gridLine.isEnabled()) {
	            // The grid is treated as off only for the value "0". Every other value shows the
	            // pressed icon.
	            if (mPreferenceGroup.findPreference("sf_pref_camera_splitline_key").getValue().equals("0")) {
	                ((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#ffffff"));
	                gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_selector));
	            } else {
	                ((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#6dd4bf"));
	                gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_pressed));
	            }
	        }
        }      
       
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key")) {
	        if (muteNotic.isEnabled()) {
	            // Any value other than "off" is shown as muted.
	            if(mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key").getValue().equals("off")){   
	            	((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#ffffff"));
	            	muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
	            }else{
	            	((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
	            	muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
	            }
	        }
        }
	    
	    // Unlike the blocks above, this one does not check isEnabled, so video mute is styled
	    // whenever its preference exists.
	    if (null != mPreferenceGroup.findPreference("pref_video_mute_key")) {
	        if (mPreferenceGroup.findPreference("pref_video_mute_key").getValue().equals("off")) {
	            ((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#ffffff"));
	            muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
	        } else {
	            ((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
	            muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
	        }
        }
        
        //Add all click listeners to icons
        View.OnClickListener mOnClickListener = new View.OnClickListener() {        	
    		@Override
			public void onClick(View view) {
    			// Dispatch is by view id. The same listener instance is shared by all eight icons.
    			int id = view.getId();
                if(id == R.id.cameraSettingTiming){
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_delay");
                	// Advances to the next entry and wraps at the end. With 4 entries, index 3
                	// goes to (3 + 1) % 4 = 0, back to the first entry.
                	preference.setValueIndex((preference.getValueIndex() + 1) % preference.size());           
                	String a = preference.getEntry();
                	// The click path matches on display entries such as "3s", while the initial
                	// pass above matches on stored values such as "3". Renaming either an entry or
                	// a value changes only one of the two paths.
                	if(a.equals(mActivity.getString(R.string.pref_camera_delaycapture_entry_close))){
    	    			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else if(a.equals("3s")){
    	    			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_3));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    			// Choosing the "3s" entry forces continuous shooting off. Only this timer
    	    			// entry and the "0.5s" anti-shake entry do so. If the continuous-shooting
    	    			// preference is absent, the icon reset below is skipped as well.
    	    			try {
	    					mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
	    					
	    					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	    					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	    				} catch (NullPointerException e) {
	    					
	    				}
            		}else if(a.equals("5s")){
            			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_5));            			
            		}else if(a.equals("10s")){
            			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_10));            			
            		}
                	mHandler.sendEmptyMessage(24);
                }else if(id == R.id.cameraSettingAntiShake){
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");
                	preference.setValueIndex((preference.getValueIndex() + 1) % preference.size());                	
                	String a = preference.getEntry();                	
                	if(a.equals(mActivity.getString(R.string.pref_camera_antivibrate_entry_off))){
                		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
                		((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else if(a.equals("0.5s")){
    	    			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_0));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    			try {
	    					mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
	    					
	    					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	    					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	    				} catch (NullPointerException e) {
	    					
	    				}
            		}else if(a.equals("1s")){
            			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_1));
    	    			
            		}else if(a.equals("2s")){
            			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_2));            			
            		}
                	mHandler.sendEmptyMessage(24);
                }else if(id == R.id.cameraSettingGridLine){
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_splitline_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_line");
                	// The modulus is size() - 1, so this cycle never reaches the last entry. With
                	// 4 entries the index runs 0, 1, 2, 0 and index 3 is never selected by a
                	// click.
                	preference.setValueIndex((preference.getValueIndex() + 1) % (preference.size()-1)); 
                	String a = preference.getEntry();
                	if(a.equals(mActivity.getString(R.string.pref_camera_splitline_entry_close))){
    	    			gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else{
    	    			gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_pressed));
	    	    		((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    		}
	    			mHandler.sendEmptyMessage(24);
	    			mHandler.sendEmptyMessage(24);
                }else if(id == R.id.cameraSettingMute){
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_noise");
                	// A two-state toggle. Any value other than "off", including an unexpected one,
                	// becomes "off".
                	if (preference.getValue().equals("off")) {
                		muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
                		((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
                		preference.setValue("on");
    	    		}else{
    	    			muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#ffffff"));
    	    			preference.setValue("off");
    	    		}
                	mHandler.sendEmptyMessage(24);
                	
                }else if(id == R.id.cameraSettingVideoMute){
                	ListPreference preference = mPreferenceGroup.findPreference("pref_video_mute_key");
                	if (preference.getValue().equals("off")) {
                		muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
                		((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
                		preference.setValue("on");
                	} else {
                		muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
                		((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#ffffff"));
                		preference.setValue("off");
                	} 
                	// Video mute sends message 25, while the other settings send 24.
                	mHandler.sendEmptyMessage(25);
    	    		
                }else if(id == R.id.cameraSettingMoreSetting){
    	            onClickAdvanceSettings();    	            
                }else {
    	    		// Touch capture and continuous shooting are handled here. Every id reaching
    	    		// this else, including unmatched ones, sends message 24 after the switch.
    	    		switch (view.getId()) {
                	case R.id.cameraSettingTouchScreen:
                		ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");
                		if (preference.getValue().equals("off")) {
                			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_pressed));
                			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#6dd4bf"));
                			preference.setValue("on");
                			// Turning touch capture on forces continuous shooting off, so the two
                			// are never on together from this popup. If that preference is absent,
                			// its icon and label are left as they are.
                			try {
                				mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
            					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
            					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));            					
            				} catch (NullPointerException e) {
            					
            				}
        	    		}else{
        	    			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
        	    			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
        	    			preference.setValue("off");
        	    		}
    	    			
                		
    	    			break;
                	// Turning continuous shooting on clears the other capture modes. Anti-shake
                	// and delay go to index 0, which is shown with the off icon, and touch capture
                	// goes to "off". Turning it off restores nothing.
                	case R.id.cameraSettingContinuousShooting:
                		ListPreference preference3 = mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key");
                		if (preference3.getValue().equals("off")) {
                			continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_pressed));
                			((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#6dd4bf"));
                			preference3.setValue("on");
            				
                			ListPreference preference1 = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");
            				
            					// Index 0 is assumed to be the off entry, since the icon below is
            					// set to the off drawable.
            					preference1.setValueIndex(0);
            				
            					antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
            					((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
            						            				
            				
            					// The delay preference is reset here, and its icon and label are
            					// reset just below, after touch capture.
            					preference1 = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
            				
            					preference1.setValueIndex(0);
            				
        					preference1 = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");
                			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
                			preference1.setValue("off");
                			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
            				timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
            				((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
		    					            					
    					}else{
    						continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
    						((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
    						preference3.setValue("off");
    					}
                		break;                
                	default:
                		break;
    	    		}
                    mHandler.sendEmptyMessage(24);
                }
    		}
    	};
    	
    	//Set click listeners
    	touchCapture.setOnClickListener(mOnClickListener);    	
    	continuouShooting.setOnClickListener(mOnClickListener);    	   	
    	timer.setOnClickListener(mOnClickListener);    	
    	antiShake.setOnClickListener(mOnClickListener);
    	gridLine.setOnClickListener(mOnClickListener);
    	muteNotic.setOnClickListener(mOnClickListener);
    	muteVideo.setOnClickListener(mOnClickListener);
    	moreSetting.setOnClickListener(mOnClickListener);
    	
    	View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This acts only when the touched view is popupView itself, and the listener is
				// installed on rootView. The listener is removed before exiting so that further
				// touches in the same gesture do not exit twice. It returns false so that other
				// handlers still receive the event.
				if (popupView == v) {
					popupView.setOnTouchListener(null);
					exitSettingPopupWindow();
				}
				return false;
			}
		};
		
		// The touch listener goes on rootView. It ends the popup only if rootView is the same view
		// as popupView.
		rootView.setOnTouchListener(mOnTouchListener);
    }
}
