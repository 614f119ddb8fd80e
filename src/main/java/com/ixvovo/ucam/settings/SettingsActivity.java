/*
 * Runs the camera app's settings screen, built from a preference XML resource named in the
 * launching intent. After the screen is inflated, filterAllPref walks the whole tree. It drops
 * items that the device model or build flags rule out, and items whose camera-derived model entry
 * offers fewer than two choices. The remaining items are filled from a model PreferenceGroup,
 * which is fetched through a token from the application object together with the license checker,
 * initial camera parameters and camera activity. Clicks open dialogs, other activities or
 * feedback. Changes are written back into the model ListPreferences, and conflicting options such
 * as HDR versus ZSL, or focus mode versus touch and dynamic focus, are switched off together.
 */
package com.ixvovo.ucam.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;
import com.ixvovo.ucam.license.LicenseCheck;
import com.ixvovo.ucam.pushmaker.UcamPushMaker;
import com.ixvovo.ucam.settings.custom.MyListPreference;
import com.ixvovo.ucam.settings.custom.MyNormalPreference;
import com.ixvovo.ucam.settings.custom.MySeekBarPreference;
import com.ixvovo.ucam.settings.custom.MyShakeSeekBarPreference;
import com.ixvovo.ucam.settings.custom.OtherPreference;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.LauncherService;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.downloadcenter.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.List;

/**
 * Listens to its own preferences: the click listener is attached to OtherPreference items, and the
 * change listener to camera-derived items that survive filtering.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {
	/**
	 * SharedPreferences file that holds only the "dev_reply" flag, kept apart from the camera
	 * preferences in mPreferences.
	 */
	private static final String PREFERENCE_NAME = "umeng_fb";
	private static final String TAG = "SettingsActivity";
	/**
	 * Intent extra keys; the *_TOKEN extras carry long values used to look up objects held by the
	 * application instance.
	 */
	public static final String EXTRA_PREFERENCE_GROUP_TOKEN = "extra_preference_group";
	public static final String EXTRA_CAMERA_MODULE = "extra_camera_module";
	public static final String EXTRA_LICENSE_TOKEN="extra_license_check";
	public static final String EXTRA_PREF_XML_RES="extra_pref_xml";
	public static final String EXTRA_INIT_PARAMETERS_TOKEN="extra_init_parameters";
	/**
	 * Request and result codes exchanged with the launching activity.
	 */
	public static final int REQUEST_CODE=703710;
	public static final int RESULT_CODE=703711;
	/**
	 * Passed to setResult as the result code when the app-update item is clicked.
	 */
	private static final int REQUEST_UPDATE_APP=703708;
	/***
	 * Umeng feedback preference
	 */
	private OtherPreference fbpreference;
	/**
	 * Both preference and editor are created in onResume; the feedback click branch later uses
	 * editor, so it depends on onResume having already run.
	 */
	private SharedPreferences preference;
	private FeedbackAgent agent;
	private SharedPreferences.Editor editor;
	private View newMessageView;
	/**
	 * Model whose ListPreferences carry the camera-supported entries and current values, looked up
	 * by the same keys as the displayed items. When it is null, ordinary items are not filtered
	 * and onPreferenceChange rejects every change.
	 */
	private PreferenceGroup mPreferenceGroup;
	/**
	 * Defaults to 1 when the intent has no module extra; compared against 4 in
	 * needOrientaionRevise.
	 */
	private int mCameraModule=1;
	private PreferenceScreen mPreferenceScreen;
	/**
	 * Initial camera parameters, read by getDefaultFocusMode for the supported focus modes.
	 */
	private Camera.Parameters mInitParamters;
	private LicenseCheck mLicenseCheckImpl=null;
	private CameraActivity mCameraActivity;
	private ComboPreferences mPreferences;
	/**
	 * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or a
	 * null network array gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info == null)
			return false;

		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A model-specific theme takes precedence; otherwise the theme is chosen by API level.
		if ("HTC_Flyer_P512".equals(Models.getModel())) {
			setTheme(R.style.Camera_Fullscreen_Dopod);
		} else {
	        if (ApiHelper.AFTER_ICS) {
	            setTheme(R.style.Camera_Fullscreen);
	        } else {
	            setTheme(android.R.style.Theme_Black);
	        }
		}
		
		// The theme is set before super.onCreate so that it applies when the views are built.
		super.onCreate(savedInstanceState);
		
		// Defaults to 0 when absent, so the caller must always supply a valid XML resource id.
		int xmlResource=getIntent().getIntExtra(EXTRA_PREF_XML_RES, 0);
		addPreferencesFromResource(xmlResource);
		// Turns off the list's scrolling cache and fading edge.
		getListView().setScrollingCacheEnabled(false);
		getListView().setVerticalFadingEdgeEnabled(false);
		mPreferences=ComboPreferences.get(this);
		UCamApplication appInstance=(UCamApplication)getApplication();
		// The license checker, preference group and initial parameters are each fetched by a long
		// token from the application object; a missing extra falls back to token 0.
		long licenseToken=getIntent().getLongExtra(EXTRA_LICENSE_TOKEN, 0);
		mLicenseCheckImpl=appInstance.mLicenseCheck.get(licenseToken);
		long token = getIntent().getLongExtra(EXTRA_PREFERENCE_GROUP_TOKEN, 0);
		mPreferenceGroup = appInstance.mPreferenceGroup.get(token);
		// The token variable is reused here for the init-parameters lookup after the group has
		// been fetched.
		token = getIntent().getLongExtra(EXTRA_INIT_PARAMETERS_TOKEN, 0);
		// The literal key has the same value as EXTRA_CAMERA_MODULE.
		mCameraModule=getIntent().getIntExtra("extra_camera_module", 1);
		mInitParamters=appInstance.mInitParameters.get(token);
		mCameraActivity = appInstance.mCameraActivity;
		mPreferenceScreen = getPreferenceScreen();
		// Must run after mPreferences, mPreferenceGroup and mCameraModule are set, because
		// filtering reads all three.
		filterAllPref(mPreferenceScreen);
		// Looked up after filtering, so it is null when the feedback item was removed; that is why
		// onResume checks for null.
		fbpreference = (OtherPreference) findPreference("sf_pref_feedback_key");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatApi.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatApi.onResume(this);

		// Shows a new-message badge on the feedback item. The stored flag is used when already
		// set; otherwise an empty badge is shown and a background sync may set the flag.
		preference = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = preference.edit();
		Boolean bDevReply = preference.getBoolean("dev_reply", false);
		if (bDevReply) {
			if (fbpreference != null) {
				fbpreference.setWidgetLayoutResource(com.ixvovo.ucam.R.layout.umeng_fb_newmessage);
				// Rebuilds the content so the list picks up the changed widget layout.
				onContentChanged();
			}
		} else {
			if (fbpreference != null) {
				fbpreference.setWidgetLayoutResource((com.ixvovo.ucam.R.layout.umeng_fb_newmessage_null));
				onContentChanged();
			}
			// The feedback conversation is synced only with a connected network; without one, the
			// empty badge stays.
			if (isNetworkAvailable(this)) {
				agent = new FeedbackAgent(this);
				agent.getDefaultConversation().sync(new Conversation.SyncListener() {

					@Override
					public void onSendUserReply(List<Reply> reply) {

					}

					@Override
					public void onReceiveDevReply(List<DevReply> reply) {
						// A non-empty developer reply shows the badge and persists the flag, so
						// later resumes show it without syncing. The flag is cleared again when
						// the feedback item is clicked.
						if (reply != null && !reply.isEmpty()) {
							if (fbpreference != null) {
								fbpreference.setWidgetLayoutResource(com.ixvovo.ucam.R.layout.umeng_fb_newmessage);
								onContentChanged();
							}
							editor.putBoolean("dev_reply", true);
							editor.commit();
						}
					}
				});
			}
		}

	}
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	/**
	 *  filter the preferences for one device.
	 * @param prefGroup the group whose children are filtered
	 */
	private void filterAllPref(android.preference.PreferenceGroup prefGroup) {		
		// Each removal shifts later children down one slot, so the code decrements i to revisit
		// the same index. Example: removing the child at index 2 moves the next child to 2; i--
		// then i++ lands on 2 again.
		for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
			Preference dispref = prefGroup.getPreference(i);
			if (dispref == null)
			    continue;
			// Title categories are kept after ICS and removed on older versions.
			if (isTitleCategory(dispref)) {
			    if (!ApiHelper.AFTER_ICS) {
				    prefGroup.removePreference(dispref);
				    i--;
			    }
			} else if (dispref instanceof android.preference.PreferenceGroup) {
				android.preference.PreferenceGroup disprefGroup = (android.preference.PreferenceGroup)dispref;
				// Children are filtered first, so the emptiness check below sees only the
				// survivors.
				filterAllPref(disprefGroup);				
				
				// Remove the group if it is empty or only holds a title category.
				if (disprefGroup.getPreferenceCount() == 0
				        || ((disprefGroup.getPreferenceCount() == 1) && (isTitleCategory(disprefGroup.getPreference(0)))))
				{
				    // The group with key "sf_camera_other_settings" is kept even when empty.
				    if (!"sf_camera_other_settings".equals(dispref.getKey())) {
						prefGroup.removePreference(dispref);
						i--;
				    }
				}
			} else { // Normal preference
			    // Ordinary items are filtered only when a model group exists; the model entry is
			    // looked up by the displayed item's key and may be null.
			    if (mPreferenceGroup != null) {
	                ListPreference dynamicPref = (ListPreference) (mPreferenceGroup.findPreference(dispref
                            .getKey()));
	                // filterPref returns true when it removed the item, which tells the loop to
	                // step back one index.
	                if(filterPref(prefGroup, dispref, dynamicPref))i--;
			    }
			}
		}
	}

    /**
     * Check if the preference is a title category using as a border.
     * 
     * @param pref
     *            target preference
     * @return 'true' if the Preference is a PreferenceCategory whose key is one
     *         of the settings title keys, else returns 'false'
     */
    private boolean isTitleCategory(Preference pref) {
        // Only a PreferenceCategory with one of the three listed keys counts; a null key gives
        // false.
        boolean result = false;
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory)pref;
            CharSequence titleKey = cat.getKey();
            if (titleKey != null) {
                result = Arrays.asList("key_settings_pictures_title", "key_settings_operations_title", "key_settings_system_title").contains(titleKey);
            }
        }
        return result;
    }

	/**
	 * filter preference nest
	 * @param prefGroup
	 * @param dispref
	 * @param pref
	 * @return 'true' if the preference was removed from the group
	 */
	private boolean filterPref(android.preference.PreferenceGroup prefGroup,
			Preference dispref, ListPreference pref) {
		// The returned flag actually means "removed". It starts true, so removal branches leave it
		// alone, and every branch that keeps the item sets it false.
		boolean needSubfilter = true;
		// Nested screens are kept as they are, without a model lookup.
		if(dispref instanceof PreferenceScreen){
			needSubfilter=false;
		}else if("sf_pref_camera_screen_brightness_key".equals(dispref.getKey())
		        && (Models.getModel().equals("KFTT") || Models.getModel().equals("HTC_Flyer_P512")
		                || Build.isPepper())) {
			prefGroup.removePreference(dispref);
		} else if (dispref instanceof OtherPreference) {
			// The click listener is attached before any removal check, so it is also set on items
			// that are removed afterwards.
			dispref.setOnPreferenceClickListener(this);
			if (dispref.getKey().equals("sf_pref_revise_orientation_key")) {
				if (needOrientaionRevise()) {
					needSubfilter=false;
				}else{
					prefGroup.removePreference(dispref);
				}
			} else if (("sf_pref_tapnow_abouteula_key".equals(dispref.getKey()) || "sf_pref_tapnow_termination_key"
			        .equals(dispref.getKey())) && !Build.isTapnow()) {
				// Uses removePreference's own result, which is true when the item was actually
				// removed.
				needSubfilter=prefGroup.removePreference(dispref);
			} else if ("sf_pref_mopita_subcription_key".equals(dispref.getKey()) && !Build.isMopita()) {
				needSubfilter=prefGroup.removePreference(dispref);
			} else if (("sf_pref_feedback_key".equals(dispref.getKey()) && (!Build.FEEDBACK.isOn()))) {
				prefGroup.removePreference(dispref);
			} else if (("sf_pref_rate_me_key".equals(dispref.getKey()) && (!Build.RATING.isOn()))) {
				prefGroup.removePreference(dispref);
			} else if ("sf_pref_app_update_key".equals(dispref.getKey())
					&& (Build.UPGRADE_CHECK.isOff() && !Build.isKonka())) {
				prefGroup.removePreference(dispref);
			} else if ("sf_pref_aboutus_key".equals(dispref.getKey()) && (!Build.ABOUT_US.isOn())) {
			    prefGroup.removePreference(dispref);
			} else if ("sf_pref_resource_download_key".equals(dispref.getKey()) && (!Build.RESOURCE_DOWNLOAD.isOn())) {
			    prefGroup.removePreference(dispref);
			} else {
				needSubfilter=false;
			}
		} else if (dispref.getKey().equals("sf_pref_ucam_select_path_key")) {
			// If the image directory contains "/Burst_" after position 0, the directory is cut
			// back to the part before it and saved. Example: "/sdcard/DCIM/Camera/Burst_1" becomes
			// "/sdcard/DCIM/Camera". The summary shows the stored path, falling back to that
			// directory.
			if(StorageUtils.isImageDirectoryChangable()){
				String d = StorageUtils.getImageDirectory();
				int i=d.indexOf("/Burst_");
				if(i>0){
					d = d.substring(0,i);
					StorageUtils.setImageDirectory(d);
				}				
				String path = mPreferences.getString("sf_pref_ucam_select_path_key",d);
				dispref.setSummary(path);	
				needSubfilter = false;
			}else{prefGroup.removePreference(dispref); }
		}
		else if ("sf_pref_app_update_onoff_key".equals(dispref.getKey())
				&& (Build.UPGRADE_CHECK.isOff() || Build.isPepper())) {
			prefGroup.removePreference(dispref);
		}
		else if ("sf_pref_xiaomi_push_message_onoff_key".equals(dispref.getKey())
				&& (Build.UMENG_PUSH.isOff() || Build.isPepper())) {
			prefGroup.removePreference(dispref);
		}
		else if ("sf_pref_kddi_shake_onoff_key".equals(dispref.getKey()) && Build.SHAKE.isOff()) {
			prefGroup.removePreference(dispref);
		}else if ("sf_pref_kddi_shake_adjust_key".equals(dispref.getKey()) && Build.SHAKE.isOff()) {
			prefGroup.removePreference(dispref);
		}else if(!Build.isKDDI()&&"sf_pref_kddi_push_maker_onoff_key".equals(dispref.getKey())){ //Only KDDI builds use this preference item.
			prefGroup.removePreference(dispref);
		}else if ("key_confirm_network_permission".equals(dispref.getKey()) && Build.CONFIRM_NETWORK_PERMISSION.isOff()) {
			prefGroup.removePreference(dispref);
		}
		// Filter no-more-choice preference 
		else if (pref == null || pref.getEntries() == null || pref.getEntries().length <= 1) {			
			prefGroup.removePreference(dispref);
		} else {  // Reset the choice list according to the values got from camera.
			if (dispref instanceof MyListPreference) {
				MyListPreference dynamicPref = (MyListPreference) (dispref);
				dynamicPref.setEntries(pref.getEntries());
				dynamicPref.setEntryValues(pref.getEntryValues());
				dynamicPref.setValue(pref.getValue());
				dynamicPref.setDialogTitle(pref.getTitle());
			}else if(dispref instanceof CheckBoxPreference){
				CheckBoxPreference dynamicPref = (CheckBoxPreference) (dispref);
				dynamicPref.setChecked("on".equals(pref.getValue()));
			}else if (dispref instanceof MyNormalPreference) {
				MyNormalPreference dynamicPref = (MyNormalPreference) (dispref);
				dynamicPref.setEntries(pref.getEntries());
				dynamicPref.setEntryValues(pref.getEntryValues());
				dynamicPref.setValue(pref.getValue());
				dynamicPref.setDialogTitle(pref.getTitle());
			}
			dispref.setSummary(pref.getEntry());
			dispref.setTitle(pref.getTitle());
			// Only items kept here get the change listener, so onPreferenceChange fires for
			// camera-derived items alone.
			dispref.setOnPreferenceChangeListener(this);
			needSubfilter=false;
	
		}
		return needSubfilter;
	}

	/**
	 * False for camera module 4, for the listed models, and for Meizu or Qrd builds; only then is
	 * the orientation-revise item removed.
	 */
	private boolean needOrientaionRevise(){
		return (mCameraModule != 4&&!"LG_P970".equals(Models.getModel())&&!"MX".equals(Models.getModel())&&!"MEIZU_MX".equals(Models.getModel())
				&& !"M040".equals(Models.getModel()) && !Build.isMeizu()
				&&!Build.isQrd());
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for the reset, brightness and shake dialogs, and false for every key
		// handled in the final else branch.
		boolean needSubfilter=true;
		String key = preference.getKey();
		if("sf_pref_reset_settings_key".equals(key)){
			// Confirming the reset dialog restores the camera preferences, stops the shake
			// service, unregisters the push maker on KDDI builds and closes this screen. Cancel
			// only dismisses the dialog.
			final Dialog dialog=new Dialog(this,R.style.TextEditDialog);
			dialog.setContentView(R.layout.dialog_normal_alter);
			dialog.setCanceledOnTouchOutside(false);
			final Button btnOk=(Button)dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
			final Button btnCancel=(Button)dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CameraSettings.restorePreferences(SettingsActivity.this,mPreferences,mInitParamters);
					onKddiShakeChanged(false); 
					if(Build.isKDDI()){
						onKddiPushMakerChanged(false);
					}
					dialog.dismiss();
					SettingsActivity.this.finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			TextView title=(TextView)dialog.findViewById(R.id.edittext_dialog_titletext);
			title.setText(R.string.text_edit_exit_tip_title);
			TextView context=(TextView)dialog.findViewById(R.id.dialog_text_alert_context);
			context.setText(R.string.reset_settings_confirm_message);
			dialog.show();
			needSubfilter=true;
		}else if ("sf_pref_camera_screen_brightness_key".equals(key)) {
	        // The seek-bar dialog is built on the camera activity, and this activity then finishes
	        // without a transition, so the dialog stays over the camera. onChange applies the
	        // brightness live, onCancel restores the stored value, and onConfirm persists the new
	        // value. The default is "1.0".
	        final MySeekBarPreference seekBarPref = new MySeekBarPreference(mCameraActivity, true);
	        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mCameraActivity);
	        final String screenBrightness =
	                preferences.getString("sf_pref_camera_screen_brightness_key", String.valueOf(1f));
	        seekBarPref.setValue(screenBrightness);
	        seekBarPref.setSummary(screenBrightness);
	        seekBarPref.setTitle(preference.getTitle());
	        seekBarPref.setOnChangeListener(new MySeekBarPreference.OnChangeListener() {
	            @Override
	            public void onCancel() {
	                CommentUtils.setScreenBrightness(mCameraActivity, Float.parseFloat(screenBrightness));
	            }

	            @Override
	            public void onConfirm(float value) {
	                preferences.edit().putString("sf_pref_camera_screen_brightness_key",
	                        String.valueOf(value)).commit();
	            }

	            @Override
	            public void onChange(float value) {
	                CommentUtils.setScreenBrightness(mCameraActivity, value);
	            }
	        });
	        seekBarPref.showDialog(null);
	        // Not cancelable, so it can only close through its buttons.
	        seekBarPref.getAlertDialog().setCancelable(false);
            overridePendingTransition(0, 0);
            finish();
            needSubfilter = true;
		}else if("sf_pref_kddi_shake_adjust_key".equals(key)){
			//Change Shake Sensity Adjust
			final MyShakeSeekBarPreference shakeSeekBarPreference = new MyShakeSeekBarPreference(this);
			// The shake sensitivity defaults to "20". Only onConfirm acts: it stores the value and
			// sets LauncherService's threshold.
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mCameraActivity);
			final String shakeSensity=preferences.getString("sf_pref_kddi_shake_adjust_key", String.valueOf(20));
			shakeSeekBarPreference.setValue(shakeSensity);
			shakeSeekBarPreference.setSummary(shakeSensity);
			shakeSeekBarPreference.setTitle(preference.getTitle());
			shakeSeekBarPreference.setOnChangeListener(new MyShakeSeekBarPreference.OnChangeListener() {
				@Override
				public void onCancel() {
				}
				@Override
				public void onConfirm(float value) {
					preferences.edit().putString("sf_pref_kddi_shake_adjust_key", String.valueOf(value)).commit();
					// The multiplier is 100 when the package version contains "4.2.1" and 1
					// otherwise. Example: a value of 20 gives a threshold of 2000 or 20.
					LauncherService.mShakeThreshold=(int)((CommentUtils.getPackageVersion(SettingsActivity.this).contains("4.2.1")?100:1)*value);
				}
				@Override
				public void onChange(float value) {
					
				}
			});
			shakeSeekBarPreference.showDialog(null);
			shakeSeekBarPreference.getAlertDialog().setCancelable(false);
			needSubfilter=true;
		}
		else{
			// Launches CameraActivity with module extra 19 and then closes this screen; a missing
			// activity is only logged.
			if (key.equals("sf_pref_revise_orientation_key")) {
				try{
					startActivity(new Intent(this, CameraActivity.class).putExtra("ucam-module",
							19));
				}catch(ActivityNotFoundException e){
					LogUtils.debug(TAG, "startActivityByAction(): com.ixvovo.ucam.ReviseCameraOrientation is not matched.");
				}
				this.finish();
			}else if ("sf_pref_feedback_key".equals(key)) {
				// When the network-permission feature is on and the stored answer is absent or
				// "off", a confirmation prompt is shown instead. Feedback, about and rating each
				// pass their own numeric argument (3, 4 and 5).
				if (Build.CONFIRM_NETWORK_PERMISSION.isOn()
						&& (!mPreferences.contains("key_confirm_network_permission") || mPreferences.getString(
								"key_confirm_network_permission", "").equals("off"))) {
					UiUtils.confirmNetworkPermission(SettingsActivity.this,
							new String[] { getString(R.string.umeng_fb_title) }, null, null, 3, null);
				} else {
					if (isNetworkAvailable(SettingsActivity.this)) {
						// The reply flag is cleared before feedback opens, so the badge is empty
						// on the next resume.
						editor.putBoolean("dev_reply", false);
						editor.commit();
						FeedbackAgent feedbackagent = new FeedbackAgent(SettingsActivity.this);
						feedbackagent.startFeedbackActivity();
					} else {
						// Without a connected network, only a toast is shown.
						Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}else if ("sf_pref_aboutus_key".equals(key)) {	
				if (Build.CONFIRM_NETWORK_PERMISSION.isOn()
						&& (!mPreferences.contains("key_confirm_network_permission") || mPreferences.getString(
								"key_confirm_network_permission", "").equals("off"))) {
					UiUtils.confirmNetworkPermission(SettingsActivity.this,
							new String[] { getString(R.string.menu_info_version) }, null, null, 4, null);
				} else {
					Intent intent = new Intent(this,MyFullDialogActivity.class);
					intent.putExtra("DIALOG_STUB",2);
					startActivity(intent);
				}
			} else if("sf_pref_app_update_key".equals(key)){	
				setResult(REQUEST_UPDATE_APP);
				finish();
			} else if ("sf_pref_rate_me_key".equals(key)) {
				if (Build.CONFIRM_NETWORK_PERMISSION.isOn()
						&& (!mPreferences.contains("key_confirm_network_permission") || mPreferences.getString(
								"key_confirm_network_permission", "").equals("off"))) {
					UiUtils.confirmNetworkPermission(SettingsActivity.this,
							new String[] { getString(R.string.text_settings_rate_me) }, null, null, 5, null);
				} else {
					// The market page for this package opens only when the network check passes;
					// with no market app installed, a toast is shown.
					if (com.ixvovo.ucam.utils.UiUtils.checkNetworkShowAlert(this)) {
						try {
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (android.content.ActivityNotFoundException anf) {
							LogUtils.debug("SettingsActivity", "CameraSettingsActivity.onClickToPurchasePro(): activity is not found.",
									anf);
							Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else if ("sf_pref_resource_download_key".equals(key)) {
			    DownloadCenter.openResourceCenter(this, null);
			} 
			// Every key reaching this branch, including the ones handled above, is also passed to
			// the license checker.
			if(mLicenseCheckImpl!=null){
				mLicenseCheckImpl.settingsCallback(this,key);
			}
			needSubfilter=false;
		}
		return needSubfilter;
	}

	
	/**
	 * A new UcamPushMaker is created for each call; true registers it and false unregisters it.
	 */
	private void onKddiPushMakerChanged(boolean newVaule) {
		if (newVaule) {
			new UcamPushMaker(SettingsActivity.this).onCreate();
		} else {
			new UcamPushMaker(SettingsActivity.this).unRegister();
		}
	}
	
	/**
	 * Enabling also requires CommentUtils.shouldInit to pass; disabling is unconditional.
	 */
	private void onXiaomiPushMessageChanged(boolean newVaule) {
		PushAgent mPushAgent = PushAgent.getInstance(SettingsActivity.this);
	
		if(newVaule){
			if(CommentUtils.shouldInit(SettingsActivity.this)){
				mPushAgent.enable();
			}
		}else{			
			mPushAgent.disable();
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean rtn=false;
		String key = preference.getKey();
		if (mPreferences != null && null != mPreferenceGroup) {
			ListPreference pref = (ListPreference) mPreferenceGroup.findPreference(key);
			if (pref == null) {
				rtn=false;
			} else {
				if (newValue instanceof Boolean) {
					if ("pref_qcamera_zsl_key".equals(key)) {
						onZSLChanged((boolean) (Boolean) newValue);
					} else if ("pref_qcamera_hdr_key".equals(key)) {
						onHDRChanged((Boolean) newValue);
					} else if ("pref_camera_touchafaec_key".equals(key)) {
						onFocusChanged((boolean) (Boolean) newValue);
					} else if ("sf_pref_camera_dynamicfocus_key".equals(key)) {
						onFocusChanged((boolean) (Boolean) newValue);
					} else if (Build.SHAKE.isOn()&&"sf_pref_kddi_shake_onoff_key".equals(key)) {
						onKddiShakeChanged((Boolean) newValue); 
					}else if("sf_pref_kddi_push_maker_onoff_key".equals(key)){
						onKddiPushMakerChanged((Boolean) newValue);
					}else if("sf_pref_xiaomi_push_message_onoff_key".equals(key)){
						onXiaomiPushMessageChanged((Boolean)newValue);
					}
					pref.setValue((Boolean) newValue ? "on" : "off");
				} else {
					if (key.equals("pref_camera_picturesize_key")) {
						onPictureSizeChanged((new ResolutionSize((String.valueOf(newValue)))));
					} else if (key.equals("pref_camera_focusmode_key")) {
						onFocusModeChanged((String.valueOf(newValue)));
					}
					pref.setValue(String.valueOf(newValue));
				}
				// The summary is taken from the model entry after the new value is set.
				preference.setSummary(pref.getEntry());
				rtn=true;
			}
		}
		return rtn;
	}
	private void onKddiShakeChanged(Boolean newVaule) {
		Intent intent = new Intent(this, LauncherService.class);
		if (newVaule) {
			startService(intent);
		} else {
			stopService(intent);
		}
	}
	/**
	 * Turning HDR on switches ZSL off and, on small-memory devices, moves to a smaller picture
	 * size; onZSLChanged mirrors this, so the two are never both on.
	 */
	private void onHDRChanged(Boolean newValue) {
		if (newValue) {
			if (CameraSettings.isSmallMemory(this)) {
				changeToSmallPictureSize();
			}
			disableZSL();
		}
	}

	private void onZSLChanged(boolean newValue) {
		if (newValue) {
			if (CameraSettings.isSmallMemory(this)) {
				changeToSmallPictureSize();
			}
			disableHDR();
		}
	}

	/**
	 * Turning either touch focus or dynamic focus on moves a non-default focus mode back to the
	 * default.
	 */
	private void onFocusChanged(boolean newValue) {
		if (newValue) {
			restoreFocusMode();
		}
	}

	/**
	 * On small-memory devices, choosing a large picture size switches both ZSL and HDR off.
	 */
	private void onPictureSizeChanged(ResolutionSize newValue) {
		if (CameraSettings.isSmallMemory(this)) {
			if (PictureSize.isLargePictureSize(newValue)) {
				disableZSL();
				disableHDR();
			}
		}
	}
	
	/**
	 * Choosing infinity, fixed or EDOF focus switches touch focus and dynamic focus off.
	 */
	private void onFocusModeChanged(String mode) {
		if (!isDefaultFocusMode(mode)) {
			disableTouchFocus();
			disableDynamicFoucs();
		}
	}

	/**
	 * Scans entry values from the current index upward and selects the first one that is not
	 * large. Example: if index 0 is current and indexes 0 and 1 are large, index 2 is chosen. If
	 * none qualifies, nothing changes.
	 */
	private void changeToSmallPictureSize() {
		ListPreference size = mPreferenceGroup.findPreference("pref_camera_picturesize_key");
		if (size == null) {
			return;
		}
		for (int i = size.getValueIndex(); i < size.getEntryValues().length; i++) {
			ResolutionSize s = new ResolutionSize(String.valueOf(size.getEntryValues()[i]));
			if (!PictureSize.isLargePictureSize(s)) {		
				MyListPreference sizeDisp = (MyListPreference) mPreferenceScreen
						.findPreference("pref_camera_picturesize_key");
				size.setValueIndex(i);
				if (sizeDisp != null) {
					// The change listener is removed around the programmatic update and restored
					// afterwards, so the update bypasses onPreferenceChange. The disable and
					// restore helpers below follow the same pattern.
					sizeDisp.setOnPreferenceChangeListener(null);
					sizeDisp.setValueIndex(i);
					sizeDisp.setSummary(size.getEntry());
					sizeDisp.setTitle(size.getTitle());
					sizeDisp.setOnPreferenceChangeListener(this);
				}
				break;
			}
		}
	}

	/**
	 * Acts only when the model value is "on". The model is set to "off" first, then the checkbox
	 * is unchecked if it is still on screen; disableHDR, disableTouchFocus and disableDynamicFoucs
	 * work the same way.
	 */
	private void disableZSL() {
		ListPreference zsl = mPreferenceGroup.findPreference("pref_qcamera_zsl_key");
		if (zsl != null && "on".equals(zsl.getValue())) {
			CheckBoxPreference zslDisp = (CheckBoxPreference) mPreferenceScreen
					.findPreference("pref_qcamera_zsl_key");
			zsl.setValue("off");
			if (zslDisp != null) {
				zslDisp.setOnPreferenceChangeListener(null);
				zslDisp.setChecked(false);
				zslDisp.setOnPreferenceChangeListener(this);
			}
		}
	}

	private void disableHDR() {
		ListPreference hdr = mPreferenceGroup.findPreference("pref_qcamera_hdr_key");
		if (hdr != null && "on".equals(hdr.getValue())) {
			CheckBoxPreference hdrDisp = (CheckBoxPreference) mPreferenceScreen
					.findPreference("pref_qcamera_hdr_key");
			hdr.setValue("off");
			if (hdrDisp != null) {
				hdrDisp.setOnPreferenceChangeListener(null);
				hdrDisp.setChecked(false);
				hdrDisp.setOnPreferenceChangeListener(this);
			}
		}
	}

	private void disableTouchFocus() {
		ListPreference touchFocus = mPreferenceGroup.findPreference("pref_camera_touchafaec_key");
		if (touchFocus != null && "on".equals(touchFocus.getValue())) {
			CheckBoxPreference touchFocusDisp = (CheckBoxPreference) mPreferenceScreen
					.findPreference("pref_camera_touchafaec_key");
			touchFocus.setValue("off");
			if (touchFocusDisp != null) {
				touchFocusDisp.setOnPreferenceChangeListener(null);
				touchFocusDisp.setChecked(false);
				touchFocusDisp.setOnPreferenceChangeListener(this);
			}
		}
	}

	private void disableDynamicFoucs() {
		ListPreference dynamicFocus = mPreferenceGroup.findPreference("sf_pref_camera_dynamicfocus_key");
		if (dynamicFocus != null && "on".equals(dynamicFocus.getValue())) {
			CheckBoxPreference dynamicFocusDisp = (CheckBoxPreference) mPreferenceScreen
					.findPreference("sf_pref_camera_dynamicfocus_key");
			dynamicFocus.setValue("off");
			if (dynamicFocusDisp != null) {
				dynamicFocusDisp.setOnPreferenceChangeListener(null);
				dynamicFocusDisp.setChecked(false);
				dynamicFocusDisp.setOnPreferenceChangeListener(this);
			}
		}
	}
	
	/**
	 * Replaces a non-default focus mode in the model, and on screen if present, with
	 * getDefaultFocusMode's choice; nothing changes when that choice is null.
	 */
	private void restoreFocusMode() {
		ListPreference focusMode = mPreferenceGroup.findPreference("pref_camera_focusmode_key");
		if (focusMode != null && !isDefaultFocusMode(focusMode.getValue())) {
			MyListPreference focusModeDisp = (MyListPreference) mPreferenceScreen
					.findPreference("pref_camera_focusmode_key");
			String defaultFocusMode = getDefaultFocusMode();
			if (defaultFocusMode != null) {
				focusMode.setValue(defaultFocusMode);
				if (focusModeDisp != null) {
					focusModeDisp.setOnPreferenceChangeListener(null);
					focusModeDisp.setValue(defaultFocusMode);
					focusModeDisp.setSummary(focusMode.getEntry());
					focusModeDisp.setOnPreferenceChangeListener(this);
				}
			}
		}
	}

	/**
	 * Returns true for every mode except infinity, fixed and EDOF; mode must not be null.
	 */
	private boolean isDefaultFocusMode(String mode) {
		return !mode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
				&& !mode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
				&& !mode.equals(Camera.Parameters.FOCUS_MODE_EDOF);
	}

	/**
	 * Prefers auto when it is supported. Otherwise it removes infinity, fixed and EDOF from the
	 * list returned by getSupportedFocusModes and takes the first remaining mode. It returns null
	 * when the list is null or nothing remains.
	 */
	private String getDefaultFocusMode() {
		String defaultMode = null;
		List<String> supportedFocusMode = mInitParamters.getSupportedFocusModes();
		if (supportedFocusMode != null) {
			if (supportedFocusMode
					.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				defaultMode = Camera.Parameters.FOCUS_MODE_AUTO;
			} else {
				supportedFocusMode.remove(Camera.Parameters.FOCUS_MODE_INFINITY);
				supportedFocusMode.remove(Camera.Parameters.FOCUS_MODE_FIXED);
				supportedFocusMode.remove(Camera.Parameters.FOCUS_MODE_EDOF);
				if (supportedFocusMode.size() > 0) {
					defaultMode = supportedFocusMode.get(0);
				}
			}
		}
		return defaultMode;
	}

}
