/*
 * Splash screen shown at launch. It prefers an open-screen advertising image; otherwise, for a
 * Chinese locale, it uses the bundled splash. Without an advertising image, non-Chinese locales
 * skip the splash entirely. After 750 ms the handler's message 0 opens either the home screen or
 * the camera, depending on a saved preference, and then finishes. finish removes that pending
 * message, so a back press during the delay does not start the next screen. onDestroy detaches and
 * recycles the splash bitmap.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.UiUtils;
import com.cydelor.loveandpeace.modules.AdvertiseManager;

import java.util.Locale;

public class StartupActivity extends Activity {
	private static final int OPEN_SCREEN_AD_CODE = 100028;

	private Bitmap mBmpSplash = null;
	private ImageView mIvSplash = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    initSplash();
	}

	private void initSplash() {
		String channelName = UiUtils.sChannelName();

		mBmpSplash =getOpenScreenBitmap(this);
		// A null or already recycled advertising image counts as none, so the bundled splash or
		// the immediate hand-off applies.
		if (mBmpSplash == null || mBmpSplash.isRecycled()) {
			if(!Locale.getDefault().getLanguage().equals("zh")) {
				checkStartUpScreen();
				return;
			}
			mBmpSplash = BitmapUtil.decodeBmpUseRes(getApplicationContext(),R.drawable.splash_bg);
		}
		setContentView(R.layout.activity_startup);
		mIvSplash = (ImageView) findViewById(R.id.iv_splash_bg);

		if (mBmpSplash != null && !mBmpSplash.isRecycled()) {
			mIvSplash.setImageBitmap(mBmpSplash);
			mIvSplash.setVisibility(View.VISIBLE);
		}

		// Only these two channel names add an overlay badge, compared without regard to case; any
		// other channel shows none.
		if (channelName.equalsIgnoreCase("BAIDU")) {
			ImageView img = (ImageView) findViewById(R.id.splash_channel);
			img.setBackgroundResource(R.drawable.splash_baidu);
			img.setVisibility(View.VISIBLE);
		} else if (channelName.equalsIgnoreCase("ANZHI")) {
			ImageView img = (ImageView) findViewById(R.id.splash_channel);
			img.setBackgroundResource(R.drawable.splash_anzhi_normal);
			img.setVisibility(View.VISIBLE);
		}

		// The message code 0 must match removeMessages(0) in finish, or a back press would not
		// cancel the hand-off.
		mHandler.sendEmptyMessageDelayed(0, 750);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkStartUpScreen();
		}
	};

	private void checkStartUpScreen() {
		SharedPreferences mSharedPreferences = ComboPreferences.get(this);
		String startScreen = mSharedPreferences.getString(
				"pref_camera_startup_screen_key", getResources()
				.getString(R.string.main_settings_boot_choice_home));
		// When the preference is missing, it defaults to the home choice, so MainActivity opens.
		// Any other stored value opens CameraActivity with module extra 37.
		if (startScreen.equals(getResources().getString(R.string.main_settings_boot_choice_home))) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			jumpToActivity(CameraActivity.class, 37);
		}
		
		finish();
	}
	
	private Bitmap getOpenScreenBitmap(Activity context) {
		// When isLoveAndPeaceNotInBlackList returns false, this returns null without asking
		// AdvertiseManager for an image.
		return  (!AdvertiseUtil.getInstance(getApplicationContext()).isLoveAndPeaceNotInBlackList())
				? null :AdvertiseManager
				.getInstance(context).getOpenScreenImage(OPEN_SCREEN_AD_CODE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		mHandler.removeMessages(0);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The view is cleared before the bitmap is recycled, so it never keeps a recycled bitmap
		// to draw.
		if(mIvSplash != null){
			mIvSplash.setImageBitmap(null);
		}
		if (mBmpSplash != null && !mBmpSplash.isRecycled()) {
			mBmpSplash.recycle();
			mBmpSplash = null;
		}
		super.onDestroy();
	}

	public void jumpToActivity(Class<?> cls, int module) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("ucam-module", module);
		startActivity(intent);
	}
}
