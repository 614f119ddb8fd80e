package com.ixvovo.ucam.modules;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.ixvovo.CameraSettingItemAdapter;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.stat.StatApi;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule implements CameraModule,
		FocusOverlayManager.Listener, LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, OnModuleMenuVisibleListener{
	
    protected CameraActivity mActivity;
    protected boolean mPaused;
    protected CameraStartUpThread mCameraStartUpThread;
    protected int mCameraState = 0;

    private int mPendingSwitchCameraId = -1;
    public int mCameraId = Const.CAMERA_BACK;
    protected PreferenceGroup mPreferenceGroup;
    protected ComboPreferences mPreferences;
    
    protected FocusOverlayManager mFocusManager;
    protected FaceView mFaceView;
    
    public LinearLayout mFlashListViewNew;
    public ListView mFlashListView;
    protected String mFlashKey;
    public ListPreference mFlashPreference;
    public ListView mSettingListView;
    private int mZoomValue;   // The current zoom value.
    
    private CameraSettingItemAdapter mSettingItemAdapter;
    protected BaseHandler mHandler = new BaseHandler();
    protected boolean mClickSwitch = false;
    
    /**Rotate icon image through rotation**/
    private int mCurrentRotation = 0;
    /**
     * The rotation is always stored, but children are only rotated while the list is visible.
     * Every child must be a RotateImageView, or the cast throws.
     */
    public void setFlashListRotateNew(int rotation) {
        mCurrentRotation = rotation;
        if(mFlashListViewNew != null && mFlashListViewNew.getVisibility() == View.VISIBLE) {
            Log.d("updateRotation", "setFlashListRotate("+rotation+")");
            for(int i = 0; i < mFlashListViewNew.getChildCount(); i++){
                ((RotateImageView)mFlashListViewNew.getChildAt(i)).setOrientation(rotation, true);
            }
        }
    }
    
    public void showFlashMenu(ListPreference preference, String key){
        mFlashPreference = preference;
        mFlashKey = key;
        initFlashMenuNew();
    }
    
    private void initSettingPopup(final String[] keys, final int[] textIds){
        if(null != mSettingListView) {
            mSettingItemAdapter = new CameraSettingItemAdapter(mActivity, mPreferenceGroup, keys, textIds, mHandler);
            mSettingListView.setAdapter(mSettingItemAdapter);
            
            mSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    CameraSettingItemAdapter.ViewHolder viewHolder = (CameraSettingItemAdapter.ViewHolder)view.getTag();
                    // The list has one row more than the keys. The row at index keys.length has no
                    // preference of its own; it only posts message 23 and records an event.
                    if(position == keys.length) {
                        mHandler.sendEmptyMessage(23);
                        StatApi.CY_onEvent(mActivity, "chilun1-Btn_senior");
                    } else if(keys != null && (keys[position].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key") ||
                    		keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key") ||
                    		keys[position].equalsIgnoreCase("pref_video_mute_key"))){
                        ListPreference listPref = null;
                        if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")){
                            listPref = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");                        	
                        }
                        if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")){
                        	listPref = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key");                        	
                        	StatApi.CY_onEvent(mActivity, "chilun1-Btn_noise");
                        }
                        if(keys != null && keys[position].equalsIgnoreCase("pref_video_mute_key")){
                        	listPref = mPreferenceGroup.findPreference("pref_video_mute_key");                        	
                        }
                        // Any value other than "off" counts as on, so the toggle always leaves the
                        // preference at exactly "on" or "off", with the checkbox matching.
                        if(listPref.getValue().equals("off")) {
                        	viewHolder.checkBox.setChecked(true);
                        	listPref.setValue("on");
                        } else {
                        	viewHolder.checkBox.setChecked(false);
                        	listPref.setValue("off");
                        }
                    	// && binds tighter than ||, so video mute always posts message 25, while
                    	// shutter sound mute posts 25 only on the one model checked here. Every
                    	// other toggle posts 24.
                    	if(keys != null && keys[position].equalsIgnoreCase("pref_video_mute_key") ||
                    			keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key") && Models.getModel().equals("ZTE_V987")){
                    		mHandler.sendEmptyMessage(25);
                    	}else{
                    		mHandler.sendEmptyMessage(24);
                    	}
                    } else {
                    	ListPreference listPref = null;
                    	if(keys != null && keys[position].equals("sf_pref_camera_delaycapture_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
                    		StatApi.CY_onEvent(mActivity, "chilun1-Btn_delay");
                    	}
                    	if(keys != null && keys[position].equals("sf_pref_camera_antivibrate_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");                    		
                    	}
                    	if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_splitline_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_splitline_key");
                    		StatApi.CY_onEvent(mActivity, "chilun1-Btn_line");
                    	}
                    	if(keys != null && keys[position].equalsIgnoreCase("pref_camera_picsize_key")){
                    		listPref = mPreferenceGroup.findPreference("pref_camera_picsize_key");
                    	}
                        // Steps to the next entry and wraps to the start. With 3 entries at index
                        // 2: (2 + 1) % 3 = 0.
                        listPref.setValueIndex((listPref.getValueIndex() + 1) % listPref.size());
                        viewHolder.mTextParams.setText(listPref.getEntry());
                        
	                    if(keys != null && keys[position].equalsIgnoreCase("pref_camera_picsize_key")) {
	                    	
	                    	// Modules with id 32 or 36 only post message 25. Other modules apply
	                    	// the new picture size right away.
	                    	if(getId() == 32 || getId() == 36){
	                    		mHandler.sendEmptyMessage(25);	                    		
	                    	} else {                    	
		                    	// Top icons are disabled before the reload, so they can't be used
		                    	// while parameters are reapplied. updateTopSettingsIcon then
		                    	// brings them back in line with the new size.
		                    	mActivity.enabledTopIcon(false);
		                        loadCameraPreferences();
		                        setCameraParametersWhenIdle(4);
		                        updateTopSettingsIcon();
		                        mPreferenceGroup.findPreference("pref_camera_picsize_key").getEntry();
	                    	}
	                    } else {
	                        mHandler.sendEmptyMessage(24);
	                    }
                    }
                }
            });
            mSettingListView.setVisibility(View.VISIBLE);
        }
    }
    
    public void showSettingMenu(final String[] keys, final int[] textIds){
    	initSettingPopup(keys, textIds);
    }
    
    /**
     * On click switch camera
     */
    private void onClickSwitchCamera() {
        // Only one switch may run at a time. The guard rejects the click while paused, while a
        // switch id is pending, in state 4, or while a startup thread exists.
        if(!mPaused && mPendingSwitchCameraId == -1 &&
                mCameraState != 4
                && mCameraStartUpThread == null) {
            // Autofocus is only cancelled when it is in progress (state 2).
            if(mCameraState == 2){
                mFocusManager.cancelAutoFocus();
            }
            mFocusManager.clearFocusUI();
            // State 4 is set before the switch, so further clicks fail the guard above.
            setCameraState(4);

            ListPreference pref = mPreferenceGroup.findPreference("pref_camera_id_key");
            if(pref != null) {
                CharSequence[] entryValues = pref.getEntryValues();
                CharSequence nextValue = CommentUtils.cycleNext(entryValues, pref.getValueIndex());
                try {
                    pref.setValue(String.valueOf(nextValue));//set camera switch
                } catch (IllegalArgumentException ex) {
                    return;
                }
                // Camera id entry values must be decimal integers, or parseInt throws.
                mPendingSwitchCameraId = Integer.parseInt(String.valueOf(nextValue));
                switchCamera();
                mClickSwitch = true;
            }
        }
    }
    
    protected void onBeforeSwitchCamera(){
    }
    
    protected void onSwitchCameraDone(int id) {
    }
    
    /**
     * Switch camera
     */
    private void switchCamera() {
        if(mPaused) {
            return ;
        }
        LogUtils.debug("BaseModule","Start switch to camera id= %d", mPendingSwitchCameraId);
        disableAllButton();
        mActivity.enabledTopIcon(false);
        
        onBeforeSwitchCamera();
        
        mCameraId = mPendingSwitchCameraId;
        // Zoom starts from 0 on the newly opened camera.
        mZoomValue = 0;
        
        closeCamera();
        collapseCameraControls();

        if(mFaceView != null) {
            mFaceView.clear();
        }

        if(mFocusManager != null) {
            mFocusManager.removeMessages();
        }

        // Local preferences are keyed by camera id and module id, so the upgrade runs on the new
        // camera's store.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        Map<String, String> tempMap = new HashMap<String, String>();
        // The event records "1" for the front camera and "0" for any other id.
        if (mCameraId == Const.CAMERA_FRONT) {
            tempMap.put("kzipai", "1");
        } else {
            tempMap.put("kzipai", "0");
        }
        StatApi.CY_onEvent(mActivity, "Btn_zipai", tempMap);

        mCameraStartUpThread = new CameraStartUpThread();
        mCameraStartUpThread.start();
    }
    
    public void hideTopBarView() {
        // mFlashListView and mSettingListView must be non-null here. Only mFlashListViewNew is
        // null-checked.
        if(mFlashListView.getVisibility() == View.VISIBLE) {
            mFlashListView.setVisibility(View.GONE);
        }
        
        if(mFlashListViewNew != null && mFlashListViewNew.getVisibility() == View.VISIBLE) {
            mFlashListViewNew.setVisibility(View.GONE);
        }
        
        if(mSettingListView.getVisibility() == View.VISIBLE) {
            mSettingListView.setVisibility(View.GONE);
        }
    }
    
    PopupWindow mPopupWindow;
    View popupView;
    protected void showAdvanceSettingsPopupWindow(String []key) {    	
        // At most one settings popup is shown. A second call while one is showing does nothing.
        if(!isSettingPopupWindowExist()) {
            popupView = mActivity.getLayoutInflater().inflate(R.layout.camera_setting_popup_window, null);
            initPopupContrl(popupView, key);
            mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xaf000000));
            mPopupWindow.setFocusable(false);
            mPopupWindow.showAtLocation(mActivity.findViewById(R.id.content), Gravity.NO_GRAVITY, 0, 0);
        }
    }
    
    public boolean isSettingPopupWindowExist() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }    
    
    /**
     * Returns true whenever a popup was showing, even if a dismissal is already under way.
     * isExiting stops a re-entrant call from dismissing it twice.
     */
    public boolean exitSettingPopupWindow() {
        boolean exist = false;
        if(isSettingPopupWindowExist()) {
            exist = true;
            if (isExiting) {
                return exist;
            }
            isExiting = true;
            if (isSettingPopupWindowExist()) {
                // The flag is cleared before dismiss, so a later call can close a popup shown
                // afterwards.
                isExiting = false;
                mPopupWindow.dismiss();
            }
        }
        return exist;
    }
    boolean isExiting = false;    
}
