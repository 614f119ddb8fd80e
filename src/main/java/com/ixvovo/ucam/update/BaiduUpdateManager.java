/*
 * Checks for a newer app build through BDAutoUpdateSDK, then either installs a package that is
 * ready to install or asks the user in a notice dialog before downloading. checkUpdate remembers
 * the activity and starts the SDK check, and MyCPCheckUpdateCallback stores both results and calls
 * doUpdate. The dialog's confirm button starts the download. MyCPUpdateDownloadCallback keeps
 * isDownloading in step with that download and installs the file when it arrives.
 */
package com.ixvovo.ucam.update;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;

public class BaiduUpdateManager extends UpdateManager {

	private AppUpdateInfo mAppUpdateInfo = null;
	private AppUpdateInfoForInstall mAppUpdateInfoForInstall = null;
	private Activity mActivity = null;
	private boolean isDownloading = false; 
	
	/**
	 * Returns the instance held in the base class's shared static field, creating this subclass
	 * only when that field is still null.
	 */
	public static UpdateManager getInstance(){
		if (mUpdateManager == null){
			mUpdateManager = new BaiduUpdateManager();
		}
		return mUpdateManager;
	}
	
	@Override
	public void checkUpdate(final Activity activity) {
		mActivity = activity;
		// isDownloading is true from onStart until onDownloadComplete, onFail or onStop, so no new
		// check starts while a download runs.
		if(!isDownloading){
			BDAutoUpdateSDK.cpUpdateCheck(activity, new MyCPCheckUpdateCallback());
		}
	}
	
	@Override
	void doUpdate() {
		// Install-ready info wins over plain update info; the dialog is shown only when nothing is
		// ready to install.
		if (mAppUpdateInfoForInstall != null){
			BDAutoUpdateSDK.cpUpdateInstall(mConfig.appContext, mAppUpdateInfoForInstall.getInstallPath());
		} else if (mAppUpdateInfo != null){
			showUpdateDialog(mActivity);
		}
	}

	@Override
	void showUpdateDialog(final Activity activity) {
		String strLog = mAppUpdateInfo.getAppChangeLog();
		// The change log separates lines with "<br>"; for example "a<br>b" is shown as
		// "a\r\nb\r\n".
		String[] strings = strLog.split("<br>");
		String strShow = "";
		for (int i = 0; i < strings.length; i++){
			strShow = strShow + strings[i] + "\r\n";
		}
		mUpdateDialog = NoticeDialog.showUpdateAlterDialog(activity, R.string.update_info,strShow);
		Button ok = (Button) mUpdateDialog.findViewById(R.id.dialog_text_alert_confirmbutton);
        Button cancel = (Button) mUpdateDialog.findViewById(R.id.dialog_text_alert_cancelbutton);
        ok.setText(R.string.update_ok);
        cancel.setText(R.string.update_cancel);
        
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Downloads using the update info from the last check; start, progress, failure
				// and completion arrive at MyCPUpdateDownloadCallback.
				BDAutoUpdateSDK.cpUpdateDownload(mConfig.appContext, mAppUpdateInfo, new MyCPUpdateDownloadCallback());
				closeDialog();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		mUpdateDialog.setCanceledOnTouchOutside(false);
		try{
			if (!mUpdateDialog.isShowing()) {
				mUpdateDialog.show();
			}
		}catch(Exception e){ }
	}
	
	private void closeDialog(){
		if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
			mUpdateDialog.dismiss();
		}
	}
	
	@Override
	public void destory() {
		if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
			mUpdateDialog.dismiss();
		}
		mUpdateDialog = null;
	}

	@Override
	public void checkUpdate(Activity activity, Handler mHandler) {
		checkUpdate(activity);
	}

	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback{
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appInfo, AppUpdateInfoForInstall appForInstallInfo) {
			// Both fields are overwritten on every check, so a null result clears whatever an
			// earlier check left behind.
			mAppUpdateInfo = appInfo;
			mAppUpdateInfoForInstall = appForInstallInfo;

			if (appInfo != null || appForInstallInfo != null) {
				doUpdate();
			}
		}
	}
	
	private class MyCPUpdateDownloadCallback implements CPUpdateDownloadCallback {
		
		@Override
		public void onDownloadComplete(String apkPath) {
			// Installs the file the SDK downloaded and then allows checks to start again.
			BDAutoUpdateSDK.cpUpdateInstall(mConfig.appContext, apkPath);
			isDownloading = false;
		}

		@Override
		public void onFail(Throwable error, String content) {
			ToastUtil.showShortToast(mConfig.appContext, R.string.baidu_update_download_failed);
			isDownloading=false;
		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			
		}

		@Override
		public void onStart() {
			ToastUtil.showShortToast(mConfig.appContext, R.string.baidu_update_start_download);
			isDownloading=true;
		}
		
		@Override
	    public void onStop() {
	          isDownloading = false;
	     }

	}

	
}
