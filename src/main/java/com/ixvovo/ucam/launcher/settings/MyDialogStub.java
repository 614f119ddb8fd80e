package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;

/** The content of a MyFullDialogActivity: its layout and how it is bound to the activity. */
public abstract class MyDialogStub {
	public static final int DIALOG_ABOUT_US = 2;

	protected Activity mContext;

	/** The stub for a DIALOG_STUB type; "about us" is the only one there is. */
	public static MyDialogStub create(int type) {
		switch (type) {
		case DIALOG_ABOUT_US:
		default:
			return new MyAboutusDialogStub();
		}
	}

	protected abstract int getContentView();

	protected abstract void onBind();

	public void bind(Activity activity) {
		mContext = activity;
		onBind();
	}
}
