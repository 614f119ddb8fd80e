/*
 * A checkbox preference that, for two specific keys on particular builds, asks for confirmation
 * before the first switch-on and otherwise toggles as usual. onClick picks the path: the update
 * key on the isSourceNext build and the push key on the KDDI build show a dialog while the
 * preference is off and the matching flag in the private "upgrade" preferences file is unset.
 * Confirming either dialog goes through setOn, which toggles the checkbox and records the flag, so
 * isHasOn is true afterwards and later clicks toggle directly. Cancelling leaves both the
 * preference and the flag untouched.
 */
package com.ixvovo.ucam.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.dialog.VerticalTwoBtnDialog;
import com.ixvovo.ucam.variant.Build;

public class CheckBoxPreference extends android.preference.CheckBoxPreference{
	private static final String TAG = "CheckBoxPreference";
	
	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		// A NullPointerException from the base binding is logged and swallowed, so the row may be
		// left partly bound rather than crashing the list.
		try{
			super.onBindView(view);
		}catch(NullPointerException e){
			Log.e(TAG,"Fail bind checkbox view",e);
		}
	}
	
	@Override
	protected void onClick() {
		// Only the app-update key on the isSourceNext build is intercepted; the pref is read as a
		// boolean, defaulting to off when absent.
		if("sf_pref_app_update_onoff_key".equals(getKey()) && Build.isSourceNext()){
			// The confirm dialog appears only while the value is off and "hason" was never
			// recorded; once confirmed, later clicks toggle directly.
			if(!getSharedPreferences().getBoolean("sf_pref_app_update_onoff_key", false) && !isHasOn("hason")){
				new ConfirmUpgradeDialog(getContext()).showDialog();
			}else{
				super.onClick();
			}
		}else if(Build.isKDDI() && "sf_pref_kddi_push_maker_onoff_key".equals(getKey())){
			// Same gate as the update key, but keyed on the push preference and the "pushmakeron"
			// flag; the dialog's confirm button calls setOn, and its cancel listener does nothing.
			if(!getSharedPreferences().getBoolean("sf_pref_kddi_push_maker_onoff_key", false) && !isHasOn("pushmakeron")){
				new VerticalTwoBtnDialog(getContext(), R.style.OCRDialog, R.string.push_maker_title, R.string.push_maker_message, 
							R.string.push_maker_btn_confirm, R.string.push_maker_btn_cancel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setOn("pushmakeron");
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						}).show();
			}else{
				super.onClick();
			}
		}else{
			super.onClick();
		}
	}
	
	/**
	 * Toggles through the base onClick first, then writes true under key in the "upgrade" file;
	 * commit blocks until the write is stored.
	 */
	private void setOn(String key){
		super.onClick();
        SharedPreferences shared = getContext().getSharedPreferences("upgrade", (getContext()).MODE_PRIVATE);   
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, true);
        editor.commit();
	}
	
	/**
	 * Reads a flag from the same "upgrade" file that setOn writes; an absent key reads as false,
	 * so the dialog keeps appearing until setOn has run for that key.
	 */
	private boolean isHasOn(String key){
        SharedPreferences shared = getContext().getSharedPreferences("upgrade", (getContext()).MODE_PRIVATE);
        return shared.getBoolean(key, false);
	}
	
	/**
	 * Non-static inner class so its confirm handler can call the enclosing preference's setOn.
	 */
	public class ConfirmUpgradeDialog {

		private Dialog dialog;
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		private int mResources;
		protected View view;

		public ConfirmUpgradeDialog(Context context) {
			this(context, null, null);
		}

		/**
		 * photoUri and photoDes are not stored; every instance inflates the same upgrade_confirm
		 * layout.
		 */
		public ConfirmUpgradeDialog(Context context, String photoUri,
				String photoDes) {
			mContext = context;
			mResources = R.layout.upgrade_confirm;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Listeners are wired after show. dismiss must not be called before this, since dialog is
		 * only created here.
		 */
		public void showDialog() {
			view = mLayoutInflater.inflate(mResources, null);
			dialog = new Dialog(mContext, R.style.UpgradeConfirmDialog);
			dialog.setContentView(view);
			dialog.show();
			setViewListener();
		}

		public void dismiss() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void setViewListener() {
			
			TextView tv_message = (TextView) view.findViewById(R.id.upgrade_confirm_message);
			Button btn_cancel = (Button) view.findViewById(R.id.upgrade_confirm_cancel);
			Button btn_confirm = (Button) view.findViewById(R.id.upgrade_confirm);
			
			tv_message.setText(R.string.upgrade_message);
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm toggles the preference and records "hason" before closing, so this
					// dialog is not shown again.
					setOn("hason");
					dismiss();
				}
			});
			
		}

	}
}
