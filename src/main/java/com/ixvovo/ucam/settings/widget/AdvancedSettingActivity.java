/*
 * Settings hub screen that routes taps on its setting rows to sub-screens, the resource center,
 * user feedback, the market page, an about dialog, a reset confirmation and a thanks page, all
 * through the single onClick(position) callback. Feedback state lives in the "umeng_fb"
 * preferences under the "dev_reply" flag: opening feedback clears it, a feedback sync that returns
 * developer replies sets it, and onResume reads it to show or hide the row's "new" badge. Reset
 * relies on the Camera.Parameters fetched in onCreate from the application map using the token
 * passed in the intent. The static INSTANCE points at the live activity from onCreate until
 * onDestroy.
 */
package com.ixvovo.ucam.settings.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;
import com.ixvovo.ucam.pushmaker.UcamPushMaker;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.LauncherService;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class AdvancedSettingActivity extends ActivityBase implements SettingItemView.AdvanceItemClick{

	private SettingItemView mPhotoView,mOpterView,mOtherView,mDowloadView,mFeedBackView,mRateMeView,mAboutView,mResetView,mThanksView;
	private  Camera.Parameters mInitParamters;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is
	 * between those two calls.
	 */
	public static AdvancedSettingActivity INSTANCE = null;
	/**
	 * Key of the long extra used as the lookup token into UCamApplication.mInitParameters.
	 */
	public static final String EXTRA_INIT_PARAMETERS_TOKEN = "extra_init_parameters";
	private FeedbackAgent agent;
	/**
	 * Editor for the "umeng_fb" file; writes go through commit(), which saves synchronously.
	 */
	private SharedPreferences.Editor editor;    //umeng 反馈 
	private SharedPreferences mFeedBackPreferences;    //umeng 反馈 
	private static final String PREFERENCE_NAME = "umeng_fb";    //umeng 反馈 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting_act);
		setScreenBrightness();  // 调节摄影界面屏幕亮度
		INSTANCE = this;
       
		// Back button closes the settings screen.
		findViewById(R.id.set_tab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mPhotoView = (SettingItemView) findViewById(R.id.set_pic_tab);
		mPhotoView.setmItemClick(AdvancedSettingActivity.this);

		mOpterView = (SettingItemView) findViewById(R.id.set_opter_tab);
		mOpterView.setmItemClick(AdvancedSettingActivity.this);

		mOtherView = (SettingItemView) findViewById(R.id.set_other_tab);
		mOtherView.setmItemClick(AdvancedSettingActivity.this);
		
		mDowloadView = (SettingItemView) findViewById(R.id.set_download_tab);
		mDowloadView.setmItemClick(AdvancedSettingActivity.this);

		mFeedBackView = (SettingItemView) findViewById(R.id.set_feedback_tab);
		mFeedBackView.setmItemClick(AdvancedSettingActivity.this);

		mRateMeView = (SettingItemView) findViewById(R.id.set_rate_me_tab);
		mRateMeView.setmItemClick(AdvancedSettingActivity.this);

		mAboutView = (SettingItemView) findViewById(R.id.set_about_me_tab);
		mAboutView.setmItemClick(AdvancedSettingActivity.this);

		
		// The thanks row and its divider are shown and wired only for Chinese; otherwise
		// mThanksView stays null.
		if (CommentUtils.isChinese()) {
			mThanksView = (SettingItemView) findViewById(R.id.set_thanks_tab);
			mThanksView.setVisibility(View.VISIBLE);
			mThanksView.setmItemClick(AdvancedSettingActivity.this);
			findViewById(R.id.tab_line6).setVisibility(View.VISIBLE);
		}
		
		mResetView = (SettingItemView) findViewById(R.id.set_reset_tab);
		mResetView.setmItemClick(AdvancedSettingActivity.this);
		UCamApplication app = (UCamApplication) getApplication();
		// A missing extra gives token 0; whatever the map holds for that key is later passed to
		// CameraSettings.restorePreferences on reset.
		long token = getIntent().getLongExtra(EXTRA_INIT_PARAMETERS_TOKEN,0);
		mInitParamters = app.mInitParameters.get(token);
		// editor is always null on a fresh instance, so this always runs; onResume depends on
		// mFeedBackPreferences being assigned here first.
		if(editor == null){
			mFeedBackPreferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE); 
			editor = mFeedBackPreferences.edit();
		}
	}
	
	@Override
	public void onClick(int position) {
		Intent intent =  new Intent();
		switch (position) {
		case 0:  //照片设置
			intent.setClass(this, SettingPhotoActivity.class);
			// Positions 0 and 1 open the same SettingPhotoActivity, told apart only by this
			// boolean extra.
			intent.putExtra("from Opter", false);
			startActivity(intent);
			break;
			
		case 1://拍摄设置
			intent.setClass(this, SettingPhotoActivity.class);
			intent.putExtra("from Opter", true);
			startActivity(intent);
			break;
			
		case 2: //其他设置
			intent.setClass(this, SettingOtherActivity.class);
			startActivity(intent);
			break;
			
		case 3: //资源下载
			DownloadCenter.openResourceCenter(this, null);
			break;
			
		case 4: //用户反馈
			// Clearing "dev_reply" before opening feedback marks any pending reply as read, so the
			// next onResume hides the badge and syncs again.
			if(isNetworkAvailable(this)){
				//编辑器存储未读取状态
				editor.putBoolean("dev_reply", false);
				editor.commit();
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
			}else{
				Toast.makeText(getApplicationContext(), R.string.common_network_error,Toast.LENGTH_SHORT).show();
			}
			break;
		case 5: //给个好评
			if(UiUtils.checkNetworkShowAlert(this)){
				try {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AdvancedSettingActivity.this,
							R.string.text_not_installed_market_app,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 6: //关于我们
			intent.setClass(this, MyFullDialogActivity.class);
			intent.putExtra("DIALOG_STUB", 2);
			startActivity(intent);
			break;
		case 7: //重置设置
			showResetDialog();
			break;
		case 8: //感谢页
			intent.setClass(this, ThanksActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Builds a modal confirmation dialog that outside touches cannot dismiss; only the confirm
	 * button changes settings.
	 */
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
				UCamApplication app = (UCamApplication) getApplication();
				// The brightness flag is read before the restore so its old value survives it; it
				// defaults to true when unset.
				boolean oldScbrightStatus = PreferenceManager.getDefaultSharedPreferences(app.mCameraActivity).
						getBoolean("sf_pref_camera_screen_assystembrightness_key", true);
				
				CameraSettings.restorePreferences(AdvancedSettingActivity.this,
						ComboPreferences.get(AdvancedSettingActivity.this),mInitParamters);
				//update  kddi shake engin 
				onKddiShakeChanged(false);
				if(Build.isKDDI()){
					onKddiPushMakerChanged(false);
				}
				dialog.dismiss();
				// Example: if the old flag was false, CameraActivity is started with
				// FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it; if it was true,
				// this screen just finishes.
				if(!oldScbrightStatus){
					Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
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
		TextView titleText = (TextView) dialog
				.findViewById(R.id.edittext_dialog_titletext);
		titleText.setText(R.string.text_edit_exit_tip_title);
		TextView contentText = (TextView) dialog
				.findViewById(R.id.dialog_text_alert_context);
		contentText.setText(R.string.reset_settings_confirm_message);
		dialog.show();
	}
	
	@Override
	protected void onResume() {    
        super.onResume(); 
		//获取偏好设置，判断新消息是否已读取
		Boolean bDevReply = mFeedBackPreferences.getBoolean("dev_reply", false);
		if (bDevReply){
			//服务器有新消息，并且没有读取
			mFeedBackView.mNewIconImage.setVisibility(View.VISIBLE);
		}else{
			//服务器没有新消息，并且已经读取 
			//或者服务器有新消息，但是已经读取
			//设置不显示 “新”
			mFeedBackView.mNewIconImage.setVisibility(View.GONE);
			if(isNetworkAvailable(this)){
			 agent = new FeedbackAgent(this);

				agent.getDefaultConversation().sync(new Conversation.SyncListener() {
					
					@Override
					public void onSendUserReply(List<Reply> arg0) {
					}
					
					@Override
					public void onReceiveDevReply(List<DevReply> arg0) {
						// A null or empty reply list leaves the badge hidden and the flag false.
						if(arg0 == null || arg0.isEmpty())
							return;
						// A non-empty list shows the badge and persists true, so later resumes
						// show it without syncing.
						mFeedBackView.mNewIconImage.setVisibility(View.VISIBLE);
						editor.putBoolean("dev_reply", true);
						editor.commit();						
					}
				});
			
			}
			}
}   	
		/**
	 * 网络是否可用
	 */	public boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any entry from getAllNetworkInfo is CONNECTED; a null service or
		// a null array gives false.
		ConnectivityManager cm = (ConnectivityManager) context
				      .getSystemService(Context.CONNECTIVITY_SERVICE);
				    if (cm != null) {
				      NetworkInfo[] info = cm.getAllNetworkInfo();
				      if (info != null) {
				        for (int i = 0; i < info.length; i++) {
				          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				            return true;
				          }
				        }
				      }
				    }
				    return false;  
	}
	/**
	 * true runs the push maker's onCreate, false unregisters it; a new UcamPushMaker is built for
	 * each call, and this screen only passes false.
	 */
	private void onKddiPushMakerChanged(boolean value) {
		if(value){
			UcamPushMaker pushMaker = new UcamPushMaker(this);
			pushMaker.onCreate();
		}else {
			UcamPushMaker pushMaker = new UcamPushMaker(this);
			pushMaker.unRegister();
		}
	}
	
	/**
	 * true starts LauncherService and false stops it; the reset path only passes false.
	 */
	private void onKddiShakeChanged(Boolean newVaule) {
		Intent intent = new Intent(this, LauncherService.class);
		if (newVaule) {
			startService(intent);
		} else {
			stopService(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so INSTANCE no longer points at an activity being
		// destroyed.
		INSTANCE = null;
		super.onDestroy();
	}

}
