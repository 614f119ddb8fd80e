/*
 * Asks for the private album's password in one of two modes, chosen in onCreate by whether a
 * password file exists. In create mode the confirm field is shown and a matching pair is saved; in
 * check mode the entry is verified, and when opened from the settings the file is then deleted. A
 * success sets mDone, dismisses and reports controlPrivateAbulmNO; any cancel not preceded by a
 * success reports controlPrivateAbulmOFF. Each error only sets the warning text and keeps the
 * dialog open.
 */
package com.ixvovo.ugallery.gallery.privateimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.gallery.privateimage.util.PasswordUtils;

/**
 * The private album's password dialog. Without a password it asks for a new one twice and saves
 * it; with one it asks for it and, from the settings (isSetting), removes it. Success calls
 * controlPrivateAbulmNO, cancelling controlPrivateAbulmOFF.
 */
public class ImagePassWordDialog extends Dialog {

	public interface PrivateAbulmCallback {
		void controlPrivateAbulmOFF();

		void controlPrivateAbulmNO();
	}

	private final boolean mIsSetting;
	private final PrivateAbulmCallback mCallback;
	/**
	 * Decided once in onCreate; a password file created or removed while the dialog is open does
	 * not change the mode.
	 */
	private boolean mCreating;
	/**
	 * Guards the cancel listener so OFF is never reported after a success.
	 */
	private boolean mDone;
	private EditText mPassword;
	private EditText mConfirm;
	private TextView mWarning;

	public ImagePassWordDialog(Activity activity, boolean isSetting, PrivateAbulmCallback callback) {
		super(activity, R.style.TextEditDialog);
		mIsSetting = isSetting;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_setting_dialog);
		mCreating = !PasswordUtils.isPasswordFileExist();
		mPassword = (EditText) findViewById(R.id.et_password);
		mConfirm = (EditText) findViewById(R.id.et_password_confirm);
		mWarning = (TextView) findViewById(R.id.tv_warning_set_pwd);
		((TextView) findViewById(R.id.tv_title_set_pwd)).setText(
				mCreating ? R.string.text_settings_set_pwd : R.string.text_settings_input_pwd);
		mConfirm.setVisibility(mCreating ? View.VISIBLE : View.GONE);
		findViewById(R.id.set_password_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(), not dismiss(), so the cancel listener runs and reports OFF.
				cancel();
			}
		});
		findViewById(R.id.set_password_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mDone && mCallback != null) {
					mCallback.controlPrivateAbulmOFF();
				}
			}
		});
	}

	private void complete() {
		String password = mPassword.getText().toString();
		// Empty input is rejected first, in both modes.
		if (TextUtils.isEmpty(password)) {
			mWarning.setText(R.string.text_settings_pwd_empty);
			return;
		}
		if (mCreating) {
			// Both entries must match exactly, e.g. "1234" and "1243" are rejected.
			if (!password.equals(mConfirm.getText().toString())) {
				mWarning.setText(R.string.text_settings_pwd_mismatch);
				return;
			}
			// If saving fails, the dialog stays open and no callback runs.
			if (!PasswordUtils.savePassword(password)) {
				mWarning.setText(R.string.text_settings_pwd_unsaved);
				return;
			}
		} else {
			if (!PasswordUtils.checkPassword(password)) {
				mWarning.setText(R.string.text_settings_pwd_wrong);
				return;
			}
			// From the settings a correct password removes it, so the next open is in create mode;
			// otherwise the check only unlocks.
			if (mIsSetting) {
				PasswordUtils.deletePasswordFile();
			}
		}
		// Set before dismiss and the callback so nothing that follows can report a cancel.
		mDone = true;
		dismiss();
		if (mCallback != null) {
			mCallback.controlPrivateAbulmNO();
		}
	}
}
