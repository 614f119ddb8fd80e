/*
 * A full-screen translucent dialog that shows a caller-supplied layout and closes when its
 * menu_show_hint view is tapped. The layout is inflated in the constructor from the resource id
 * passed as grouptip, and onCreate installs it as the content.
 */
package com.ixvovo.ucam.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixvovo.ucam.R;

public class ShowFilterDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "OCRInstallDialog";
	private View mContentView; 
	private Activity mActivity;
	
	public ShowFilterDialog(Activity context, int grouptip) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = context;
		// The inflated layout must contain a view with id menu_show_hint, otherwise onCreate
		// throws a NullPointerException when it sets the click listener.
		mContentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(grouptip, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mContentView);
		findViewById(R.id.menu_show_hint).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menu_show_hint:
			dismiss();
			break;
		}
	}

}
