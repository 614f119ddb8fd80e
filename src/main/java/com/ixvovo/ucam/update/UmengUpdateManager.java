/*
 * Checks for updates through UmengUpdateAgent and shows the update log in a notice dialog whose
 * confirm button starts the download. The constructor runs one agent check and turns off the
 * agent's own popup. Both checkUpdate variants proceed only with network access and the update
 * preference switched on. They show the dialog at once when a response is already cached in
 * mConfig.mUpdateResponeInfo, and otherwise register a listener that caches an available update
 * and shows the dialog. doUpdate downloads the cached response, and destory closes and drops the
 * dialog.
 */
package com.ixvovo.ucam.update;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;

import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmengUpdateManager extends UpdateManager{

	private UmengUpdateManager(){
		UmengUpdateAgent.update(mConfig.appContext);
		// With the popup off, showing the update dialog is left to this class.
		UmengUpdateAgent.setUpdateAutoPopup(false);
	}
	
	public static UpdateManager getInstance(){
		if (mUpdateManager == null){
			mUpdateManager = new UmengUpdateManager();
		}
		return mUpdateManager;
	}
	
	@Override
	public void checkUpdate(final Activity activity) {
		if (Util.isNetworkAvailable(mConfig.appContext)){
			if (isCheckVersion()){
				if (mConfig.mUpdateResponeInfo != null) {
					// mUpdateDialog stays set until destory, so this variant shows the dialog at
					// most once per destory cycle.
					if (mUpdateDialog == null && mConfig.mUpdateResponeInfo.hasUpdate) {
						showUpdateDialog(activity);
					}
				} else {
					// This variant only registers the listener; it does not call
					// UmengUpdateAgent.update itself.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							// 0: an update is available
							if (updateStatus == 0 && updateInfo != null) {
								// Caching the response in the shared AppConfig lets later checks
								// skip the agent query.
								mConfig.mUpdateResponeInfo = updateInfo;
								if (mConfig.mUpdateResponeInfo != null) {
									if (mUpdateDialog == null && mConfig.mUpdateResponeInfo.hasUpdate) {
										showUpdateDialog(activity);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	

	@Override
	public void checkUpdate(final Activity activity, final Handler mHandler) {
		if (Util.isNetworkAvailable(mConfig.appContext)){
			if (isCheckVersion()){
				if (mConfig.mUpdateResponeInfo != null){
					// Unlike the single-argument variant, this one shows the dialog again when an
					// earlier dialog exists but is no longer showing.
					if (mUpdateDialog == null || (!mUpdateDialog.isShowing())){
						if (mConfig.mUpdateResponeInfo.hasUpdate){
							showUpdateDialog(activity);
						}
					}
				} else {
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // an update is available
								if (updateInfo != null){
									mConfig.mUpdateResponeInfo = updateInfo;
									if (mConfig.mUpdateResponeInfo != null){
										if (mUpdateDialog == null && mConfig.mUpdateResponeInfo.hasUpdate){
											showUpdateDialog(activity);
										}
									}
								}
								break;
							case 1: // already up to date
								Resources res = activity.getResources();
								// Status 1 sends the up-to-date text to the handler as the object
								// of a message whose what is 1.
								Message m = mHandler.obtainMessage(1,res.getString(R.string.already_update));
								mHandler.sendMessage(m);
								break;
							default:
								break;
							}
						}
					});
					
					// The check starts after the listener is registered, so its result reaches
					// that listener.
					UmengUpdateAgent.update(activity.getApplicationContext());
				}
			}
		}
	}

	@Override
	void doUpdate() {
		if (!Util.isNetworkAvailable(mConfig.appContext)){
			ToastUtil.showShortToast(mConfig.appContext, R.string.common_network_error);
		} else {
			// Relies on the response cached by an earlier check; the network test only decides
			// between the toast and the download.
			UmengUpdateAgent.startDownload(mConfig.appContext, mConfig.mUpdateResponeInfo);
		}
	}

	@Override
	void showUpdateDialog(final Activity activity) {
		SpannableStringBuilder mReleaseListContent = 
			new SpannableStringBuilder(mConfig.mUpdateResponeInfo.updateLog);
		mUpdateDialog = NoticeDialog.showUpdateAlterDialog(activity, R.string.update_info,mReleaseListContent);
		Button ok = (Button) mUpdateDialog.findViewById(R.id.dialog_text_alert_confirmbutton);
        Button cancel = (Button) mUpdateDialog.findViewById(R.id.dialog_text_alert_cancelbutton);
        ok.setText(R.string.update_ok);
        cancel.setText(R.string.update_cancel);
        
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdate();
				closeDialog();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		try{
			mUpdateDialog.show();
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
}
