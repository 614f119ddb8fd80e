/*
 * A title-less dialog whose content view is inflated in the constructor and exposed through
 * getContentView, so callers can fill it before the dialog is shown; a touch outside it closes it.
 */
package com.ixvovo.ucam.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.ixvovo.ucam.R;

public class MyAlertDialog extends Dialog {

	private View contentView;
	
	public MyAlertDialog(Context context)
	{
		super(context,R.style.TextEditDialog);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (View)inflater.inflate(R.layout.custom_alert_dialog, null);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to come before setContentView; the platform rejects it once content
		// is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		setCanceledOnTouchOutside(true);
	}
	
	public View getContentView()
	{
		return contentView;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views in the window get the event first; only an unconsumed event reaches onTouchEvent,
		// where the outside-touch cancel is handled.
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}

	

}
