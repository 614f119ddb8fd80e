package com.ixvovo.ucam.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.variant.Build;

/**
 * Shared base for the channel update managers; one instance lives in the static field and owns the
 * update dialog.
 */
public abstract class UpdateManager {

	/**
	 * Shared by all subclasses; it holds whichever subclass was created first.
	 */
	protected static UpdateManager mUpdateManager = null;
	protected AppConfig mConfig =  AppConfig.getInstance();
	protected Dialog mUpdateDialog = null;
	
	protected UpdateManager(){}
	
	/**
	 * check update information
	 * @param activity
	 */
	public abstract void checkUpdate(final Activity activity);
	
	/**
	 * check update information
	 * @param activity
	 * @param mHandler
	 */
	public abstract void checkUpdate(final Activity activity, final Handler mHandler);
	
	/**
	 * start update
	 */
	abstract void doUpdate();
	
	/**
	 * show update dialog
	 */
	abstract void showUpdateDialog(final Activity activity);
	
	/**
	 * destroy update dialog
	 */
	public abstract void destory();
	
	/**
	 * check whether the app update check is switched on in the preferences
	 * @return
	 */
	protected boolean isCheckVersion(){
		// Reads the update on/off switch from the default preferences.
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mConfig.appContext);
		String isCheckVersions = "on";
		try {
			isCheckVersions = mSharedPref.
		      getString("sf_pref_app_update_onoff_key", 
		    		  Build.isPepper()?"off":"on");
		} catch (ClassCastException e) {
			Log.d("UpdateManager","ClassCastException:"+e);
		}
		
		return isCheckVersions.equals("on");
	}
	
	
	
}
