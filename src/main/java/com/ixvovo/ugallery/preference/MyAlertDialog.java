/*
 * Shows a title-less dialog whose body is the custom_alert_dialog layout, inflated at construction
 * so callers can fill it through getContentView before show.
 */
package com.ixvovo.ugallery.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.ixvovo.ucam.R;

public class MyAlertDialog extends AlertDialog{
	private View contentView;
	
	public MyAlertDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView= inflater.inflate(R.layout.custom_alert_dialog, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView, or the window rejects the
		// request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
	}
	
	public View getContentView() {
		return contentView;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views in the window get the touch first; only events they leave unconsumed reach
		// onTouchEvent.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
