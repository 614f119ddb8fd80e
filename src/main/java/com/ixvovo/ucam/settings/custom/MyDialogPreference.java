package com.ixvovo.ucam.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.ucam.R;

/**
 * Preference holding a string value that it edits in a MyAlertDialog. It also works when no
 * PreferenceManager holds it: the dialog is built from the context alone, and the value is
 * persisted only when the preference is attached.
 */
public class MyDialogPreference extends Preference implements DialogInterface.OnDismissListener {

	private String mValue;
	private MyAlertDialog mDialog;

	public MyDialogPreference(Context context) {
		this(context, null);
	}

	public MyDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
		persistString(value);
	}

	@Override
	protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setValue(restorePersistedValue ? getPersistedString(mValue) : (String) defaultValue);
	}

	@Override
	protected void onClick() {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		showDialog(null);
	}

	/**
	 * The dialog's root view: the custom_alert_dialog of MyAlertDialog, with its
	 * custom_dialog_content group for the subclass's widgets.
	 */
	protected View onCreateDialogView() {
		return mDialog.getContentView();
	}

	protected void onBindDialogView(View view) {
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		if (title != null && getTitle() != null) {
			title.setText(getTitle());
		}
	}

	public void showDialog(Bundle state) {
		mDialog = new MyAlertDialog(getContext());
		View view = onCreateDialogView();
		onBindDialogView(view);
		mDialog.setOnDismissListener(this);
		if (state != null) {
			mDialog.onRestoreInstanceState(state);
		}
		mDialog.show();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public Dialog getAlertDialog() {
		return mDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mDialog = null;
	}
}
