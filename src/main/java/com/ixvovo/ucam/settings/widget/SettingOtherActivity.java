/*
 * Shows a settings screen of extra options and acts on taps from its rows. Each
 * SettingOtherItemView row reports taps through onListeren with the position number from its
 * layout attributes, and a switch on that number picks the action. The actions are a save-folder
 * dialog, a storage summary list, a camera restart, brightness and shake-sensitivity sliders, a
 * manual update check and several stored on/off flags. The on/off flags are kept as "on"/"off"
 * strings in ComboPreferences, while brightness, shake sensitivity and save path are read from the
 * default shared preferences. The update check replies through mHandler with a GOTO_UPDATE
 * message.
 */
package com.ixvovo.ucam.settings.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.custom.MySeekBarPreference;
import com.ixvovo.ucam.settings.custom.MyShakeSeekBarPreference;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.LauncherService;
import com.umeng.message.PushAgent;

public class SettingOtherActivity extends ActivityBase implements SettingOtherItemView.OtherClickLisener {
	
	/**
	 * Built in onCreate with mFolderDirListeren, which writes the chosen folder path into the save
	 * row's value text.
	 */
	private SettingFolderDialog mFolderDialog;
	/**
	 * Created on the first storage tap and reused afterwards; its content is rebuilt on every
	 * show.
	 */
	private Dialog mMemoryDialog;
	private CameraActivity mCameraActivity;

	//Save
	private SettingOtherItemView mSaveView;
	//Memory
	private SettingOtherItemView mMemoryView;
	//Brightness
	private SettingOtherItemView mBrightView;

	/**
	 * Only this message code is handled by mHandler; any other code is ignored.
	 */
	public static final int  GOTO_UPDATE = 1;
	
	//Update
	private  SettingOtherItemView mUpdateView;
	
	//Auto update
	private SettingOtherItemView mAutoUpdateVeiw;

    //Orientation
    private SettingOtherItemView mOrientationView;

	/**
	 * Filled on first use by getSharedPreferences and then reused.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Becomes true once the brightness slider has been moved; the slider's cancel callback uses it
	 * to decide whether to restart the camera screen.
	 */
	private boolean mBlClickCheckBox = false;
    //for KDDI
	private SettingOtherItemView mAdjustShakeView;

	private SettingOtherItemView mPushView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenBrightness();
		setContentView(R.layout.set_other_act);
		
		UCamApplication app = (UCamApplication)getApplication();
		// May be null if no camera activity has registered with the application. The brightness
		// dialog then uses this screen instead, and the update handler checks it before installing.
		mCameraActivity = app.mCameraActivity;

		findViewById(R.id.other_tab_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//Save
		mSaveView = (SettingOtherItemView)findViewById(R.id.save_tab);
		// Each row registered here calls onListeren with the position read from its layout
		// attributes.
		mSaveView.setmClickLisener(this);
		mFolderDialog = new SettingFolderDialog(SettingOtherActivity.this,mFolderDirListeren);
		
		//Memory
		mMemoryView = (SettingOtherItemView)findViewById(R.id.memory_tab);
		mMemoryView.setmClickLisener(this);

        //Orientation
        mOrientationView = (SettingOtherItemView) findViewById(R.id.orientation_tab);
        mOrientationView.setmClickLisener(this);

		//Brightness
		mBrightView = (SettingOtherItemView)findViewById(R.id.brightness_tab);
		mBrightView.setmClickLisener(this);
		
		//Update
		mUpdateView = (SettingOtherItemView)findViewById(R.id.update_tab);
		mUpdateView.setmClickLisener(this);
		
		//Auto update
		mAutoUpdateVeiw = (SettingOtherItemView)findViewById(R.id.auto_update_tab);
		mAutoUpdateVeiw.setmClickLisener(this);
		
		//KDDI shake
		mAutoUpdateVeiw = (SettingOtherItemView)findViewById(R.id.shake_tab);
		mAutoUpdateVeiw.setmClickLisener(this);
		
		//KDDI adjust shake
		mAdjustShakeView = (SettingOtherItemView)findViewById(R.id.adjust_shake_tab);
		mAdjustShakeView.setmClickLisener(this);
		
		//Push message toggle button
		mPushView = (SettingOtherItemView)findViewById(R.id.push_message_tab);
		mPushView.setmClickLisener(this);
	}

	public interface  FolderDirListeren{
		public void setDirPath(String path);
	}

	/**
	 * Field initializers run when the object is constructed, before onCreate, so this listener is
	 * already set when the folder dialog is built.
	 */
	private  FolderDirListeren mFolderDirListeren = new FolderDirListeren() {
		@Override
		public void setDirPath(String str) {
			mSaveView.mValueTxt.setText(str);
		}
	};

	/**
	 * Dispatches on the row's position attribute; any position outside 0 to 8 does nothing.
	 */
	public void onListeren(int position,SettingOtherItemView v){
		switch (position) {
		case 0://SavePath
			mFolderDialog.showDialog();
			break;
		case 1://Memory
			showAlterDialog((String) v.mText.getText());
			break;
        case 2://Orientation
            // A missing camera activity is ignored, and this screen still finishes below.
            try {
                startActivity(new Intent(SettingOtherActivity.this, CameraActivity.class).putExtra("ucam-module",19));
            } catch (ActivityNotFoundException e) {
            }
            // Also closes the advanced settings screen, so Back does not return to it.
            if(AdvancedSettingActivity.INSTANCE!=null){
            	AdvancedSettingActivity.INSTANCE.finish();
	            }
            finish();
            break;
		case 3://Adjust brightness
			setSceenBright((String) v.mText.getText());
			break;
		case 4://Check update
			manuallyUpdateVersion();
			break;
		case 5://Auto check switch
			// The stored flag defaults to "on" for auto update, while the shake flag below
			// defaults to "off".
			setPreferencesValue(v,"sf_pref_app_update_onoff_key", "on");
			break;
		case 6://KDDI shake function
			setPreferencesValue(v,"sf_pref_kddi_shake_onoff_key", "off");
			// Reads the flag back after the flip, so the service is started only when the new
			// value is "on".
			onKddiShakeChanged(getPersistValue("sf_pref_kddi_shake_onoff_key","off").equals("on"));
			break;
		case 7://KDDI adjust shake
			// The sensitivity slider opens only while shake is on; otherwise the tap is ignored.
			if(getPersistValue("sf_pref_kddi_shake_onoff_key","off").equals("on")){
				showAdjustShakeDialog((String) v.mText.getText());
			}
				break;
		case 8://Push Message
			// Read before the flip, so both branches below act on the old value: an old "on"
			// stores "off" and disables the agent, and an old "off" stores "on".
			final String pushvalue = getPersistValue("sf_pref_xiaomi_push_message_onoff_key", "on");
            final PushAgent mPushAgent = PushAgent.getInstance(this);
			if(pushvalue.equals("on")){
				 v.mNextImage.setImageResource(R.drawable.btn_check);
				 persistStringValue("sf_pref_xiaomi_push_message_onoff_key", "off");
	        } else{
	        	 v.mNextImage.setImageResource(R.drawable.btn_setting_btn_open);
				 persistStringValue("sf_pref_xiaomi_push_message_onoff_key", "on");
	        }
			if(pushvalue.equals("on")){
				mPushAgent.disable();
			}else{
				// The agent is enabled only when CommentUtils.shouldInit returns true; otherwise
				// only the stored flag and the icon change.
				if(CommentUtils.shouldInit(this)){
					mPushAgent.enable();
				}
			}	
            break;
		default:
			break;
		}
    }

	private void  onKddiShakeChanged(Boolean newVaule){	
				// true starts LauncherService and false stops it.
				Intent intent = new Intent(this,LauncherService.class);
				if (newVaule) {
					startService(intent);
				} else {
					stopService(intent);
				}		
	}
	
	/**
	 * Flips a stored "on"/"off" flag and swaps the row icon. A missing key uses defaultValue, so
	 * "on" for auto update turns into "off" on the first tap. The push agent is left alone; the
	 * push row toggles it itself.
	 */
	private void setPreferencesValue(SettingOtherItemView v,String key,String defaultValue){
		// Example: a missing key with default "off" is read as "off", so the row switches to the
		// open icon and "on" is stored.
		String value = getPersistValue(key, defaultValue);
		if(value.equals("on")){
			 v.mNextImage.setImageResource(R.drawable.btn_check);
			 persistStringValue(key, "off");
        } else{
        	 v.mNextImage.setImageResource(R.drawable.btn_setting_btn_open);
			 persistStringValue(key, "on");
        }
	}
	
	private void  persistStringValue(String key,String value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously, so the next getPersistValue sees the new value.
        editor.commit();
	}
	
	private String getPersistValue(String key,String defaultValue){
		SharedPreferences editor = getSharedPreferences();
		 return editor.getString(key,defaultValue);
	}
	
	//Get shared preferences
  	public SharedPreferences getSharedPreferences(){
  		  if(mSharedPreferences == null){
  			mSharedPreferences = ComboPreferences.get(this); 
  		  }
		return mSharedPreferences;
  	}
	
	/**
	 * Opens a slider bound to the camera activity and then finishes this screen and the advanced
	 * settings screen, so only the dialog remains over the camera. Without a camera activity the
	 * slider is bound to this screen, which then stays open.
	 */
	private void setSceenBright(final String title){
		final Activity host = (mCameraActivity != null) ? mCameraActivity : this;
        final MySeekBarPreference seekBarPref =new MySeekBarPreference(host, true);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host);
        // Falls back to "1.0" when nothing is stored; the string is both the slider's start value
        // and its summary.
        final String screenBrightness = preferences.getString("sf_pref_camera_screen_brightness_key", String.valueOf(1.0f));
        seekBarPref.setValue(screenBrightness);
        seekBarPref.setSummary(screenBrightness);
        seekBarPref.setTitle(title);
        seekBarPref.setOnChangeListener(new MySeekBarPreference.OnChangeListener() {
			@Override
			public void onCancel() {
				// On cancel with the system-brightness flag set, the camera restarts only if the
				// slider was moved. With the flag unset, the saved level comes back, for example a
				// live preview at 0.8 returns to a saved "0.5".
				boolean status = preferences.getBoolean("sf_pref_camera_screen_assystembrightness_key", true);
				if(status){
					if(mBlClickCheckBox){
						preferences.edit().putBoolean("sf_pref_camera_screen_assystembrightness_key", true).commit();
			        	Intent intent = new Intent(SettingOtherActivity.this.getApplicationContext(), CameraActivity.class);
			            // CLEAR_TOP brings an existing camera screen forward and closes the
			            // activities above it.
			            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            SettingOtherActivity.this.startActivity(intent);
					}
				}else{
					CommentUtils.setScreenBrightness(host,Float.parseFloat(screenBrightness));
				}
			}
			@Override
			public void onChange(float progress) {
				// Preview only: the window brightness follows the slider, but nothing is saved
				// until confirm.
				CommentUtils.setScreenBrightness(host,progress);
				mBlClickCheckBox = true;
			}
			@Override
			public void onConfirm(float progress) {
				// Saves the level as a string, for example 0.7f is stored as "0.7".
				preferences.edit().putString("sf_pref_camera_screen_brightness_key", String.valueOf(progress)).commit();
				// A ticked checkbox stores the system-brightness flag as true and restarts the
				// camera screen; an unticked one stores false.
				if(seekBarPref.getCheckBoxStatues()){
					preferences.edit().putBoolean("sf_pref_camera_screen_assystembrightness_key", true).commit();
					Intent intent = new Intent(SettingOtherActivity.this.getApplicationContext(), CameraActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            SettingOtherActivity.this.startActivity(intent);
				}else{
					preferences.edit().putBoolean("sf_pref_camera_screen_assystembrightness_key", false).commit();
				}
			}
		});
        seekBarPref.showDialog(null);
        // Lets the Back key dismiss the slider dialog.
        seekBarPref.getAlertDialog().setCancelable(true);
        if(mCameraActivity == null){
        	return;
        }
        // Turns off the exit animation so the dialog appears to stay in place over the camera.
        this.overridePendingTransition( 0, 0);
        if(AdvancedSettingActivity.INSTANCE!=null){
        	AdvancedSettingActivity.INSTANCE.finish();
        }
        this.finish();
	}

	private void showAdjustShakeDialog(String title){
        final MyShakeSeekBarPreference seekBarPref =new MyShakeSeekBarPreference(this);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "20" when no sensitivity has been stored.
        final String shakeSensity = preferences.getString("sf_pref_kddi_shake_adjust_key", String.valueOf(20));
        seekBarPref.setValue(shakeSensity);
        seekBarPref.setSummary(shakeSensity);
        seekBarPref.setTitle(title);
        seekBarPref.setOnChangeListener(new MyShakeSeekBarPreference.OnChangeListener() {
			@Override
			public void onCancel() {
			}
			@Override
			public void onChange(float progress) {
			}
			@Override
			public void onConfirm(float progress) {
				preferences.edit().putString("sf_pref_kddi_shake_adjust_key", String.valueOf(progress)).commit();
				// When the package version string contains "4.2.1", progress is scaled by 100, so
				// 0.2 gives a threshold of 20. Otherwise a progress of 20.0 gives 20, and the int
				// cast drops any fraction.
				int mul = 1;
				if (CommentUtils.getPackageVersion(SettingOtherActivity.this).contains("4.2.1")) {
					mul = 100;
				}
				// Stored in a static field of LauncherService, so it takes effect without
				// restarting the service.
				LauncherService.mShakeThreshold = (int) (mul * progress);
			}
		});
        seekBarPref.showDialog(null);
        seekBarPref.getAlertDialog().setCancelable(true);
	}

	private void showAlterDialog(String title){
		if(mMemoryDialog == null){
			mMemoryDialog = new Dialog(this,R.style.Theme_dialog);
		}
        // The content is set again on each call, so the list shows fresh storage figures every
        // time.
        mMemoryDialog.setContentView(R.layout.custom_list_dialog);
        mMemoryDialog.setCanceledOnTouchOutside(true);

        TextView tiltleView = (TextView) mMemoryDialog.findViewById(R.id.dialog_title);
        tiltleView.setText(title);
        ListView listView = (ListView)mMemoryDialog.findViewById(R.id.settings_listview);
        // Tapping any entry only closes the dialog; the selection is not stored.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(SettingOtherActivity.this,
        R.layout.custom_alert_dialog_listview_single_choice,getSdcardSize()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
        		if (mMemoryDialog != null && mMemoryDialog.isShowing()) {
                    mMemoryDialog.dismiss();
                }
        	}
        });
        mMemoryDialog.show();
	}

	private String[] getSdcardSize(){
		// Four entries: total, available, pictures taken and pictures remaining. If
		// calculateSDSize returns null or an empty array, all four stay null.
		String[] storageItems = new String[4];

		SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(this);
		String path = perferences.getString("sf_pref_ucam_select_path_key", StorageUtils.getImageDirectory());
		// Pushes the stored save path, or the current image directory when none is stored, into
		// StorageUtils before the sizes are measured.
		StorageUtils.setImageDirectory(path);

		long size[] = CommentUtils.calculateSDSize(this);
		if(size != null && size.length > 0){
			// size[0] is shown as total storage and size[1] as available storage.
			storageItems[0] = getString(R.string.pref_camera_remain_storage_total_storage) + formatSize(size[0]).toString();
			storageItems[1] = getString(R.string.pref_camera_remain_storage_available_storage) + formatSize(size[1]).toString();

			String takenPicNums = String.valueOf(StorageUtils.getTakenPicNums(this.getContentResolver()));
			storageItems[2] = getString(R.string.pref_camera_remain_storage_taken_items) + takenPicNums;
			// Estimates the remaining picture count from the available byte count and the camera
			// preferences.
			String mPicNumsRemaining = String.valueOf(StorageUtils.calculatePicturesRemaining(SettingOtherActivity.this, size[1], ComboPreferences.get(this)));
			storageItems[3] = getString(R.string.pref_camera_remain_storage_remain_items) + mPicNumsRemaining;
		}

		return storageItems;
	}

	private String formatSize(long size) {
		// Negative sizes are shown as zero.
		return Formatter.formatFileSize(this, Math.max(0, size));
	}

    public void manuallyUpdateVersion(){
    	CheckVersion tCheckVersion = new CheckVersion();
    	// CheckVersion reports its result through mHandler as a GOTO_UPDATE message.
    	tCheckVersion.toUpdataManually(this,mHandler);
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and can touch
	 * views.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOTO_UPDATE:
				String message_info = (String)msg.obj;
				// The text is split at the first "#": "2.1#notes" gives version "2.1" and notes
				// "notes", while text without "#" is shown whole as a toast.
				int index = message_info.indexOf("#");
				if(index == -1){
					Toast.makeText(SettingOtherActivity.this, message_info, Toast.LENGTH_SHORT).show();
				}else{
					// Skips the dialog when this screen is already closing.
					if(!isFinishing()){
						final String updateinfo = message_info.substring(index + 1, message_info.length());
						final String newVersion = message_info.substring(0, index);
						final SpannableStringBuilder mReleaseListContent = new SpannableStringBuilder(updateinfo);
						final Dialog dialog;
						dialog = NoticeDialog.showUpdateAlterDialog(SettingOtherActivity.this,R.string.update_info,mReleaseListContent);
						Button ok = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
						Button cancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
						ok.setText(R.string.update_ok);
						cancel.setText(R.string.update_cancel);
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Installs only when a camera activity is registered; the dialog
								// closes either way.
								if(mCameraActivity != null){
									mCameraActivity.installNewVersion(newVersion,updateinfo);
								}
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
