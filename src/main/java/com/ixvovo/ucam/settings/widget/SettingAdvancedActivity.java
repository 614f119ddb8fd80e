/*
 * Runs the advanced settings screen: it binds each setting row to this activity as its click
 * listener, then turns row clicks into preference writes, choice dialogs, a brightness slider or
 * actions. Photo rows carry parallel arrays (mKeyGroup, mArrays, mArrayValues); a click either
 * flips an "on"/"off" string or opens a single-choice list whose pick is stored under the row's
 * key. Other rows are routed by a fixed integer id to folder, storage, brightness, update, shake
 * and push handlers. Most toggles read and write through the lazily created ComboPreferences,
 * while brightness, storage path and reset also use the default SharedPreferences.
 */
package com.ixvovo.ucam.settings.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.pushmaker.UcamPushMaker;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.custom.MySeekBarPreference;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.LauncherService;
import com.umeng.message.PushAgent;

public class SettingAdvancedActivity extends ActivityBase implements
		SettingPhotoItemView.PhotoClickLisener, SettingOtherItemView.OtherClickLisener,
		SettingItemView.AdvanceItemClick {

	/**
	 * Intent extra holding a long token, used as the key into the application's map of saved
	 * Camera.Parameters.
	 */
	public static final String EXTRA_INIT_PARAMETERS_TOKEN = "extra_init_parameters";
	/**
	 * Intent extra saying the screen was opened from the camera; it decides whether camera-only
	 * rows are shown and whether some actions close this screen.
	 */
	public static final String EXTRA_IS_FROM_CAMERA_INTERFACE = "extra_is_from_camera_interface";

	private SharedPreferences mSharedPreferences;
	private Dialog mDialog;
	private Dialog mMemoryDialog;
	private SettingFolderDialog mFolderDialog;
	private SettingPhotoItemView mTimeView;
	private SettingPhotoItemView mPlaceView;
	private SettingPhotoItemView mPhotoView;
	private SettingOtherItemView mSaveView;
	private SettingOtherItemView mMemoryView;
	private SettingOtherItemView mOrientationView;
	private SettingOtherItemView mBrightView;

	private SettingPhotoItemView mPhotoSizeView;
	private SettingPhotoItemView mFlashModeView;
	private SettingPhotoItemView mFocusmodeView;
	private SettingPhotoItemView mDynamicfocusView;
	private SettingPhotoItemView mTouchafaecView;
	private SettingPhotoItemView mPointView;
	private SettingPhotoItemView mVolumeView;
	private SettingPhotoItemView mEditorView;
	private SettingPhotoItemView mPhotoCountView;
	private SettingPhotoItemView mPhotoFlashView;
	private SettingPhotoItemView mSceenFlashView;

	private SettingOtherItemView mAutoUpdateVeiw;
	private SettingOtherItemView mPushView;
	private SettingItemView mResetView;
	// KDDI
	private SettingOtherItemView mAdjustShakeView;

	/**
	 * Set only when the activity was opened from the camera; stays null otherwise, which also
	 * keeps the editor row visible.
	 */
	private CameraActivity mCameraActivity = null;
	/**
	 * Camera parameters saved before opening this screen; the reset action hands them to
	 * CameraSettings.restorePreferences.
	 */
	private Camera.Parameters mInitParamters;
	private boolean isFromCamera;
	private boolean mBlClickCheckBox = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_advance_setting);
		initControls();
	}

	private void initControls() {
		UCamApplication app = ((UCamApplication) getApplication());
		// restore configration
		long token = getIntent().getLongExtra(EXTRA_INIT_PARAMETERS_TOKEN, 0);
		// A missing token reads as 0; if the map has no entry for the token, this is null and
		// reset receives null parameters.
		mInitParamters = app.mInitParameters.get(token);

		isFromCamera = getIntent().getBooleanExtra(
				EXTRA_IS_FROM_CAMERA_INTERFACE, false);
		if (isFromCamera)	    mCameraActivity = app.mCameraActivity;

		// setting Activity GoBackDesktop
		findViewById(R.id.backForSettingAdvanced).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		if (isFromCamera) {
			((ImageView) findViewById(R.id.backForSettingAdvanced))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.camera_advanced_setting_back_selector));
		}
		
		mPhotoView = (SettingPhotoItemView) findViewById(R.id.pic_tab);
		mPhotoView.setmLisener(this);
		mTimeView = (SettingPhotoItemView) findViewById(R.id.time_tab);
		mTimeView.setmLisener(this);
		mPlaceView = (SettingPhotoItemView) findViewById(R.id.place_tab);
		mPlaceView.setmLisener(this);
		mPhotoCountView = (SettingPhotoItemView) findViewById(R.id.photo_count_tab);
		mPhotoCountView.setmLisener(this);
		mPhotoFlashView = (SettingPhotoItemView) findViewById(R.id.photo_flash_tab);	
		mPhotoFlashView.setmLisener(this);
		mSceenFlashView = (SettingPhotoItemView) findViewById(R.id.sceen_flash_tab);	
		mSceenFlashView.setmLisener(this);
		
		// The flash mode row is wired only when coming from the camera, so a hidden row never gets
		// a listener.
		mFlashModeView = (SettingPhotoItemView) findViewById(R.id.sceen_mode_tab);
		if (isFromCamera) {
			mFlashModeView.setVisibility(View.VISIBLE);
			mFlashModeView.setmLisener(this);
		} else {
			mFlashModeView.setVisibility(View.GONE);
		}
		mPhotoSizeView = (SettingPhotoItemView) findViewById(R.id.photo_size_tab);
		mPhotoSizeView.setmLisener(this);
		if (isFromCamera) {
			// mFocusmodeView is assigned only on this branch, so it stays null when the screen is
			// not opened from the camera.
			mFocusmodeView = (SettingPhotoItemView) findViewById(R.id.focusmode_tab);
			mFocusmodeView.setVisibility(View.VISIBLE);
			mFocusmodeView.setmLisener(this);
		}
		mDynamicfocusView = (SettingPhotoItemView) findViewById(R.id.dynamicfocus_tab);
		mDynamicfocusView.setmLisener(this);

		mTouchafaecView = (SettingPhotoItemView) findViewById(R.id.touchafaec_tab);
		mTouchafaecView.setmLisener(this);
		mPointView = (SettingPhotoItemView) findViewById(R.id.point_tab);
		mPointView.setmLisener(this);
		mVolumeView = (SettingPhotoItemView) findViewById(R.id.volume_tab);
		mVolumeView.setmLisener(this);
		
		mEditorView = (SettingPhotoItemView) findViewById(R.id.editor_tab);
		// Editor row is hidden only when the calling camera activity is running the camera
		// interface module.
		if (mCameraActivity != null	&& mCameraActivity.moduleId == CameraModule.MODULE_CAMERA_INTERFACE) {
			mEditorView.setVisibility(View.GONE);
		}
		mEditorView.setmLisener(this);
		mSaveView = (SettingOtherItemView) findViewById(R.id.save_tab);
		mSaveView.setmClickLisener(this);
		mFolderDialog = new SettingFolderDialog(this, mFolderDirListeren);
		mMemoryView = (SettingOtherItemView) findViewById(R.id.memory_tab);
		mMemoryView.setmClickLisener(this);
		mOrientationView = (SettingOtherItemView) findViewById(R.id.orientation_tab);
		mOrientationView.setmClickLisener(this);
		mBrightView = (SettingOtherItemView) findViewById(R.id.brightness_tab);
		mBrightView.setmClickLisener(this);
		mAutoUpdateVeiw = (SettingOtherItemView) findViewById(R.id.auto_update_tab);
		mAutoUpdateVeiw.setmClickLisener(this);
		mPushView = (SettingOtherItemView) findViewById(R.id.push_message_tab);
		mPushView.setmClickLisener(this);
		mResetView = (SettingItemView) findViewById(R.id.set_reset_tab);
		mResetView.setmItemClick(this);

	}

	@Override
	public void onListeren(int id, SettingPhotoItemView view) {
		String type = this.getPersistValue(view.mKeyGroup[id],view.mArrayValues[view.defaultIndex]);
		
		// A switch row flips between "on" and "off" and swaps its icon; a stored value that is
		// neither string leaves the row unchanged.
		if (view.isSwitch) {
			if (type.equals("on")) {
				view.mNextImage.setImageResource(R.drawable.switch_off);
				persistStringValue(view.mKeyGroup[id], "off");
		   } else if (type.equals("off")) {
			   view.mNextImage.setImageResource(R.drawable.switch_on);
			   persistStringValue(view.mKeyGroup[id], "on");
		   }
		} else {
			showAlterDialog(id, view, type);
		}
	}
	
	private void persistStringValue(String key,String value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}
	private String getPersistValue(String key,String value){
		SharedPreferences editor = getSharedPreferences();
		String type = editor.getString(key,value);
		return type;
	}

	/**
	 * Created on first use and reused, so every toggle on this screen reads and writes the same
	 * ComboPreferences instance.
	 */
	public SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = ComboPreferences.get(this);
		}
		return mSharedPreferences;
	}

	/**
	 * Builds a single-choice list over the row's display labels and stores the matching entry from
	 * mArrayValues, so both arrays must be the same length and in the same order.
	 */
	private void showAlterDialog(final int postion, final SettingPhotoItemView view, String type) {
		// One dialog is reused for all rows; its content view is set again on every call so the
		// list and title start fresh.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.Theme_dialog);
		}
		mDialog.setContentView(R.layout.custom_list_dialog);
		mDialog.setCanceledOnTouchOutside(true);

		TextView tiltleView = (TextView) mDialog.findViewById(R.id.dialog_title);
		tiltleView.setText(view.mText.getText());

		ImageView titleImageView = (ImageView) mDialog.findViewById(R.id.titleImageView1);
		///JPEG image quality.
		String keyName =  view.getKeyName();
		// Only the listed keys change the title icon; any other key keeps the icon the layout
		// supplies.
		if("pref_camera_jpegquality_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.q));
		}
		///T represents: Stramp manage.
		if("sf_pref_camera_timsstamp_format_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.t));

		}
		/// M represents: Round taken pic number.
		if("sf_pref_burst_framecount_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.m));

		}
		
		/// F represents: Round taken FPS.
		if("sf_pref_burst_framerate_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.f));

		}
		/// F represents: anti-banding manager.
		if("pref_camera_antibanding_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.f));
		}
		/// F represents: UCam_Zoom Ring Media selection;
		if("sf_pref_zoom_operation_type_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.f));
		}
		///V represents: camera custom the volumekeys.
		if("sf_pref_camera_volumekey_custom_key".equals(keyName)){
			titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.v));
		}
		ListView listView = (ListView) mDialog.findViewById(R.id.settings_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_alert_dialog_listview_single_choice, view.mArrays);
		listView.setAdapter(arrayAdapter);
		// The item whose stored value equals the current one is pre-checked; if none matches, the
		// first item is checked. For example, with values {"low","high"} and stored "high", index
		// becomes 1.
		int index = 0;
		for (int i = 0; i < view.mArrays.length; i++) {
			if (type.equals(view.mArrayValues[i])) {
				index = i;
				break;
			}
		}
		listView.setItemChecked(index, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position; the value goes to preferences and the matching
				// label becomes the row's right-hand text.
				String value = view.mArrayValues[arg2];
				persistStringValue(view.mKeyGroup[postion],value);
				view.setRightTxt(view.mArrays[arg2]);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
	}

	@Override
	public void onListeren(int id, SettingOtherItemView view) {
		switch (id) {
			case 0: // save folder
					mFolderDialog.showDialog();
				
				break;
			case 1: 
				// memory managers	
				showAlterDialog((String)view.mText.getText(),R.drawable.s);
				break;
			case 2: 
				// open camera module 19
				try {
					// Opens CameraActivity with the "ucam-module" extra set to 19; a missing
					// activity is caught and ignored, and the screen still closes afterwards when
					// it came from the camera.
					Intent intent = new Intent(SettingAdvancedActivity.this, CameraActivity.class).putExtra(
							"ucam-module", 19);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

				}
				if (isFromCamera) {
					finish();
				}
				break;
			case 3: // screen brightness
				setSceenBright((String)view.mText.getText());
				break;
				
			case 5: // check update
					// Update check toggle; with nothing stored, the "on" default means the first
					// tap turns it off.
					setPreferencesValue(view,"sf_pref_app_update_onoff_key","on");
				break;
				// KDDI new features
				case 6: // shake
						// Shake toggle with an "off" default; the stored value is read back right
						// after the flip so the launcher service is started or stopped to match.
						setPreferencesValue(view,"sf_pref_kddi_shake_onoff_key","off");
					
					onKddiShakeChanged(getPersistValue("sf_pref_kddi_shake_onoff_key","off").equals("on"));
					break;	
				case 7: // auto adjust shake
					// The shake adjust dialog opens only while shake is stored as "on".
					if (getPersistValue("sf_pref_kddi_shake_onoff_key","off").equals("on")) {
						showAdjustShakeDialog((String)view.mText.getText());
					}
					break;
				case 8: // push message
						// Push messages default to "on". Turning off always disables the push
						// agent; turning on stores "on" but enables the agent only when
						// CommentUtils.shouldInit allows it.
						String type = this.getPersistValue("sf_pref_xiaomi_push_message_onoff_key","on");
						 PushAgent mPushAgent = PushAgent.getInstance(this);
						if (type.equals("on")) {
							view.mNextImage.setImageResource(R.drawable.switch_off);
							persistStringValue("sf_pref_xiaomi_push_message_onoff_key", "off");
							mPushAgent.disable();
					   } else {
						   view.mNextImage.setImageResource(R.drawable.switch_on);
						    persistStringValue("sf_pref_xiaomi_push_message_onoff_key", "on");
							if (CommentUtils.shouldInit(this)) {
								mPushAgent.enable();
							}
					   }
					break;	
		}
	}

	/**
	 * Callback from the folder dialog; it shows the chosen path in the save row's value text.
	 */
	private SettingOtherActivity.FolderDirListeren mFolderDirListeren = new SettingOtherActivity.FolderDirListeren() {
		@Override
		public void setDirPath(String path) {
			mSaveView.mValueTxt.setText(path);
		}
	};

	/**
	 * Read-only storage dialog: the list shows the four lines from getSdcardSize, and tapping any
	 * line only closes the dialog.
	 */
	private void showAlterDialog(String title, int resourceid) {
		if (mMemoryDialog == null) {
			mMemoryDialog = new Dialog(this, R.style.Theme_dialog);
		}
		mMemoryDialog.setContentView(R.layout.custom_list_dialog);
		mMemoryDialog.setCanceledOnTouchOutside(true);
		TextView tiltleView = (TextView) mMemoryDialog
				.findViewById(R.id.dialog_title);
		tiltleView.setText(title);

		ImageView titleImage = (ImageView) mMemoryDialog
				.findViewById(R.id.titleImageView1);
		titleImage.setImageDrawable(getResources().getDrawable(resourceid));
		ListView listView = (ListView) mMemoryDialog
				.findViewById(R.id.settings_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_alert_dialog_listview_single_choice,
				getSdcardSize());
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (mMemoryDialog != null && mMemoryDialog.isShowing()) {
					mMemoryDialog.dismiss();

				}
			}
		});
		mMemoryDialog.show();
	}

	/**
	 * Returns four lines: total space, available space, photos taken and photos that still fit. If
	 * calculateSDSize gives null or an empty array, all four entries stay null.
	 */
	private String[] getSdcardSize() {
		long[] sdcardsize;
		String[] strVluse = new String[4];
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the chosen save path from default preferences (falling back to the current image
		// directory) and sets it first, so the size calculation measures that location.
		String path = sp.getString("sf_pref_ucam_select_path_key", StorageUtils.getImageDirectory());
		StorageUtils.setImageDirectory(path);
		sdcardsize = CommentUtils.calculateSDSize(this);

		// Index 0 is shown as total storage and index 1 as available; the available figure also
		// drives the remaining-photo estimate.
		if (null != sdcardsize && sdcardsize.length > 0) {
			strVluse[0] = this.getString(R.string.pref_camera_remain_storage_total_storage)
					+ formatSize(sdcardsize[0]).toString();
			strVluse[1] = this.getString(R.string.pref_camera_remain_storage_available_storage)
					+ formatSize(sdcardsize[1]).toString();
			String takenPis = String.valueOf(StorageUtils.getTakenPicNums(this
					.getContentResolver()));
			strVluse[2] = this.getString(R.string.pref_camera_remain_storage_taken_items) + takenPis;
			String remainPics = String.valueOf(StorageUtils
					.calculatePicturesRemaining(this, sdcardsize[1],
							ComboPreferences.get(this)));
			strVluse[3] = this.getString(R.string.pref_camera_remain_storage_remain_items)
					+ remainPics;
		}
		return strVluse;
	}

	private String formatSize(long size) {
		// Negative sizes are clamped to 0 before formatting, so -1 shows as zero bytes.
		return Formatter.formatFileSize(this, Math.max(0, size));
	}
	
	private void showAdjustShakeDialog(String title) {
	}
	/**
	 * Starts LauncherService when shake is enabled and stops it otherwise.
	 */
	private void onKddiShakeChanged(Boolean newVaule) {
		Intent intent = new Intent(this, LauncherService.class);
		if (newVaule) {
			startService(intent);
		} else {
			stopService(intent);
		}
	}

	/**
	 * Enabling creates a UcamPushMaker and calls onCreate; disabling creates a new one and calls
	 * unRegister.
	 */
	private void onKddiPushMakerChanged(boolean value) {
				if (value) {
					new UcamPushMaker(this).onCreate();
				} else {
					new UcamPushMaker(this).unRegister();
				}
	}
	private void setPreferencesValue(final SettingOtherItemView view,String key,String value){
		// The passed value doubles as the default when the key is unset. The toggle then flips
		// that state; the push agent is left to the push row.
		String type = this.getPersistValue(key,value);
		// Any stored value other than "on" counts as off, so it flips to "on".
		if (type.equals("on")) {
			view.mNextImage.setImageResource(R.drawable.switch_off);

			persistStringValue(key, "off");
		} else {
			view.mNextImage.setImageResource(R.drawable.switch_on);
			persistStringValue(key, "on");
		}
	}
	/**
	 * Shows a seek-bar dialog for screen brightness, starting from the stored value (default
	 * "1.0"); moving the bar applies brightness live, cancel restores it, and confirm stores the
	 * choice.
	 */
	private void setSceenBright(String title) {
		final MySeekBarPreference seekBarPref = new MySeekBarPreference(
				SettingAdvancedActivity.this, true);
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String oldVeiw = sp.getString(
				"sf_pref_camera_screen_brightness_key", String.valueOf(1.0f));
		seekBarPref.setValue(oldVeiw);
		seekBarPref.setSummary(oldVeiw);
		seekBarPref.setTitle(title);
		seekBarPref.setOnChangeListener(new MySeekBarPreference.OnChangeListener() {
			@Override
			public void onChange(float value) {
				// Each change is applied to the screen immediately, before the user confirms.
				CommentUtils.setScreenBrightness(SettingAdvancedActivity.this, value);
				mBlClickCheckBox = true;
				
			}
			@Override
			public void onCancel() {
				// When following system brightness, the 0–255 system value is scaled to 0–1 and
				// rounded to one decimal: 153 gives 0.6, 140 gives 0.549 and then 0.5. If the
				// setting is missing, the value stays 0.
				if (sp.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
					float mSystemProgress = 0;
					try {
						mSystemProgress = Settings.System.getInt(getContentResolver(),
						        Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					float screen = mSystemProgress / 255f;
					screen = (float) (Math.round(screen * 10)) / 10f;
					CommentUtils.setScreenBrightness(SettingAdvancedActivity.this, screen);
				} else {
					// Otherwise the brightness read when the dialog opened is restored, so
					// cancelling drops the live changes.
					CommentUtils.setScreenBrightness(SettingAdvancedActivity.this, Float.parseFloat(oldVeiw));
				}
			}
			@Override
			public void onConfirm(float value) {
				// With the system checkbox ticked only the flag is saved and the stored level is
				// left alone; otherwise the level is saved and the flag cleared.
				if (seekBarPref.getCheckBoxStatues()  ) {
					sp.edit().putBoolean("sf_pref_camera_screen_assystembrightness_key", true)
							.commit();
				} else {
	
						sp.edit().putString("sf_pref_camera_screen_brightness_key",
								String.valueOf(value))
								.commit();
						sp.edit().putBoolean("sf_pref_camera_screen_assystembrightness_key", false)
								.commit();
					
				}
			}
		});
		// Title icon and cancel behaviour are set after showDialog, since the alert dialog is only
		// available once it has been shown.
		seekBarPref.showDialog(null);
		seekBarPref.setTitleImageView(R.drawable.l);
		seekBarPref.getAlertDialog().setCancelable(true);
		overridePendingTransition(0, 0);
		// Closes the other advanced settings activity if an instance is recorded.
		if (AdvancedSettingActivity.INSTANCE != null) {
			AdvancedSettingActivity.INSTANCE.finish();
		}

	}
	
	@Override
	public void onClick(int id) {
		switch (id) {
		case 7:  //reset all settings
			showResetDialog();
			break;
		}
	}

	private void showResetDialog() {
		final Dialog dialog = new Dialog(this, R.style.TextEditDialog);
		dialog.setContentView(R.layout.dialog_normal_alter);
		dialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) dialog
				.findViewById(R.id.dialog_text_alert_confirmbutton);
		Button btnCancel = (Button) dialog
				.findViewById(R.id.dialog_text_alert_cancelbutton);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UCamApplication app = ((UCamApplication) getApplication());
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(app);
				// The brightness mode is read before the restore, which may change it; if the user
				// had a custom brightness, the camera is relaunched with CLEAR_TOP after the
				// reset.
				boolean oldScbrightStatus = mPref.getBoolean("sf_pref_camera_screen_assystembrightness_key", true);
				// Restores stored camera preferences from the saved parameters, then turns off the
				// shake service and, on KDDI builds, the push maker, so they match the reset
				// state.
				CameraSettings.restorePreferences(
						SettingAdvancedActivity.this,
						ComboPreferences.get(SettingAdvancedActivity.this),
						mInitParamters);
				onKddiShakeChanged(false);
				if (Build.isKDDI()) {
					onKddiPushMakerChanged(false);
				}
				dialog.dismiss();
				if (!oldScbrightStatus) {
					Intent mintent = new Intent(getApplicationContext(),
							CameraActivity.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mintent);
				}
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((TextView) dialog.findViewById(R.id.edittext_dialog_titletext))
				.setText(R.string.text_edit_exit_tip_title);
		((TextView) dialog.findViewById(R.id.dialog_text_alert_context))
				.setText(R.string.reset_settings_confirm_message);		
		dialog.show();
	}
}
