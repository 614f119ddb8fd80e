/*
 * Hosts four setting rows and is their shared click listener, acting on the position each row
 * reads from its layout attributes. Row 0 flips the password flag in default shared preferences
 * and confirms the change through a password dialog. Row 1 clears the private-album shown flag and
 * closes the screen, row 2 opens feedback when a network is available, and row 3 opens a
 * full-screen dialog activity. These preferences are the same default store the rows write when
 * they are built.
 */
package com.ixvovo.ugallery.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;
import com.ixvovo.ugallery.gallery.privateimage.ImagePassWordDialog;
import com.ixtanex.selfportrait.util.Util;
import com.umeng.fb.FeedbackAgent;

public class UgallerySettingActivity extends ActivityBase implements UgallerySettingItemView.UgallerySettingLisener{
    private UgallerySettingItemView mPasswordView;    //密码
    private UgallerySettingItemView mSettingPasswordView;    //设置密码
    private UgallerySettingItemView mFeedBackView;    //使用反馈
    private UgallerySettingItemView mAboutView;    //关于
    
    /**
     * Filled lazily by getSharedPreferences; null until first use.
     */
    private SharedPreferences mSharedPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugallery_main_setting);
        setScreenBrightness();
        findViewById(R.id.ugallery_tab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        mPasswordView=(UgallerySettingItemView)findViewById(R.id.password_tab);
        mPasswordView.setmClickLisener(this);
        
        mSettingPasswordView=(UgallerySettingItemView)findViewById(R.id.set_password_tab);
        mSettingPasswordView.setmClickLisener(this);
        
        mFeedBackView=(UgallerySettingItemView)findViewById(R.id.feedback_tab);
        mFeedBackView.setmClickLisener(this);
        
        mAboutView=(UgallerySettingItemView)findViewById(R.id.about_tab);
        mAboutView.setmClickLisener(this);
    }

	/**
	 * Called when a row's finger lifts; position is 0 to 3 as set in XML, and any other value does
	 * nothing.
	 */
	@Override
	public void onListeren(int position, final UgallerySettingItemView view) {
		switch (position) {
		case 0 :
			// The flag is flipped before the dialog appears, so it already holds the new value
			// while the dialog runs; starting from false, it is true here.
			final boolean isChecked = getPersistValue("sf_pref_settings_creatpwd", false);
			persistStringValue("sf_pref_settings_creatpwd", !isChecked);
			ImagePassWordDialog dialog = new ImagePassWordDialog(this,true, 
					new ImagePassWordDialog.PrivateAbulmCallback() {
						@Override
						public void controlPrivateAbulmOFF() {
							// This path puts back the value read before the dialog, undoing the
							// early flip.
							persistStringValue("sf_pref_settings_creatpwd", isChecked);
						}
						@Override
						public void controlPrivateAbulmNO() {
							// This path rewrites the flipped value and redraws the row: when the
							// password was on (isChecked true), it is now off, so the row shows
							// the check icon and the close text.
							persistStringValue("sf_pref_settings_creatpwd", !isChecked);
							if(isChecked){
								view.setNextImage(R.drawable.btn_check);
								view.mValueTxt.setText(getResources().getString(R.string.text_settings_close_pwd));
							}else{
								view.setNextImage(R.drawable.btn_setting_btn_open);
								view.mValueTxt.setText(getResources().getString(R.string.text_settings_use_pwd));
							}
						}
					});
			dialog.show();
			break;
		case 1 :
			// Stores false for the private-album shown flag before leaving.
			persistStringValue("sf_private_ablum_shown", false);
			finish();
			break;
		case 2 :
			// Without a network only a short toast appears and no feedback screen opens.
			if(Util.isNetworkAvailable(this)) {
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
			}else {
				Toast.makeText(getApplicationContext(), R.string.common_network_error,Toast.LENGTH_SHORT).show();
			}
			break;
		case 3 :
			Intent intent = new Intent(UgallerySettingActivity.this,
					MyFullDialogActivity.class);
			intent.putExtra("DIALOG_STUB", 2);
			startActivity(intent);
			break;
		default: break;
		}

	}

	
	/**
	 * Stores a boolean despite the name; commit writes synchronously before returning.
	 */
	private void persistStringValue(String key, boolean flag) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}

	private boolean getPersistValue(String key, boolean defValue) {
		SharedPreferences editor = getSharedPreferences();
		return editor.getBoolean(key, defValue);
	}
	
	 /**
	  * Returns this activity's default shared preferences, fetched once and reused afterwards.
	  */
	 public SharedPreferences getSharedPreferences() {
		if (mSharedPre == null) {
			mSharedPre = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return mSharedPre;
	}

}
