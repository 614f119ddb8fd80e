/*
 * About screen stub: getContentView supplies the settings_aboutus layout, and onBind fills the
 * version label and makes the back image finish the host activity.
 */
package com.ixvovo.ucam.launcher.settings;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.CommentUtils;

public class MyAboutusDialogStub extends MyDialogStub {

	@Override
	protected int getContentView() {
		return R.layout.settings_aboutus;
	}

	@Override
	protected void onBind() {
		TextView textView = (TextView) mContext.findViewById(R.id.tv_app_version);
		// setting_net_version is used as a format string whose single argument is the package
		// version.
		textView.setText(String.format(mContext.getString(R.string.setting_net_version),CommentUtils.getPackageVersion(mContext)));
		ImageView About_Us_Back = (ImageView) mContext.findViewById(R.id.about_us_back);
		About_Us_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}
	
	/**
	 * Appends " Pro" when the package name contains "pro" and " Standard" otherwise, so
	 * com.ixvovo.ucampro gives "<version> Pro".
	 */
	private CharSequence getAppVersion() {
		final SpannableStringBuilder verBuilder = new SpannableStringBuilder();
		final String versionExtension = mContext.getPackageName().contains("pro") ? " Pro" : " Standard";
		verBuilder.append(CommentUtils.getPackageVersion(mContext)).append(versionExtension);
		return verBuilder;
	}

}
