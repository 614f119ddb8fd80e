package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;

/**
 * The content of a MyFullDialogActivity: its layout, and the code that binds the layout's views
 * once the activity has set it.
 */
public abstract class MyDialogStub {
	public static final int DIALOG_ABOUT_US = 2;

	protected Activity mContext;

	/**
	 * 2 (DIALOG_ABOUT_US) is the about page, the only stub there is; any other type gets it too.
	 */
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
