/*
 * Handles a broadcast by opening the preferred camera and, if that works, launching CameraActivity
 * in a new task and aborting the broadcast so lower-priority receivers do not get it. The work
 * runs only on builds whose display id contains "smartdroid" or when the app itself is installed
 * under /system/app.
 */
package com.ixvovo.ucam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;

public class CameraButtonIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CameraButtonIntentReceiver", "onReceive Enter");
		registerCameraButtons(context);
	}
	
	private void registerCameraButtons(Context context){
		String appDirectory=null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo=null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if(appInfo!=null) appDirectory=appInfo.sourceDir;
		String buildDisplay=Build.DISPLAY;
		// Either condition is enough to continue; for example a sourceDir of
		// "/system/app/Camera.apk" matches on its first 11 characters.
		if((buildDisplay == null || !buildDisplay.contains("smartdroid") )
			&& ( appDirectory == null || !appDirectory.substring(0, 11).equals("/system/app")) ) {
			Log.d("CameraButtonIntentReceiver", "build display id :"+buildDisplay);
			return;
		}
		CameraHolder mCameraHolder=CameraHolder.instance();
		ComboPreferences mPreferences=ComboPreferences.get(context);
		int mCameraId=CameraSettings.readPreferredCameraId(mPreferences);
		boolean success=false;
		try {
			if(null!=mCameraHolder.tryOpen(mCameraId))
				success=true;
		} catch (CameraHardwareException e) {			
			e.printStackTrace();
		}
		// If tryOpen throws or returns null, nothing is launched and the broadcast goes on to
		// other receivers.
		if(!success) return;
		mCameraHolder.keep();
		mCameraHolder.release();
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.setClass(context, CameraActivity.class);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mIntent);
		abortBroadcast();
	}
}
