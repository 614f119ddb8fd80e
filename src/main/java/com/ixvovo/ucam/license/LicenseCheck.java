/*
 * Base for license checks. Callers get an instance from the factory and call init with the host
 * activity, which stores the activity and its package name and then runs the subclass hook. After
 * that they call checkLicenses, and onDestroy when they are done.
 */
package com.ixvovo.ucam.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * License Check
 */
public abstract class LicenseCheck {
	
	protected ProgressDialog mLicenseCheckDialog = null;
	protected Activity mActivity = null;
	protected String mPackageName = null;

	public static LicenseCheck createStoreLicense() {
        	// Always hands back the no-op check.
        	return new EmptyLicenseCheck();
    }

	public void init(Activity context) {
		mActivity = context;
		mPackageName = context.getPackageName();
		initSpecialParam ();
	}

	/**
	 * Runs at the end of init, after both fields are set, so an override can read mActivity and
	 * mPackageName.
	 */
	protected void initSpecialParam () {
	}

    public void onCreate(Context context) {
    }
	
	public abstract void checkLicenses();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void settingsCallback(Activity settingActivity, String key) {
	}

    public abstract void onDestroy();
}
