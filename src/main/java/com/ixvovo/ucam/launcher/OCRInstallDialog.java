/*
 * A dialog over an activity that offers to install an app. It uses the OCRDialog style and the
 * ocr_app_view layout, and its install button starts an ACTION_VIEW intent on ORC_APP_URL from the
 * owning activity. For module id 19 the detail text is swapped for the whiteboard text, and any
 * other id keeps the layout's own text.
 */
package com.ixvovo.ucam.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class OCRInstallDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "OCRInstallDialog";
	private View mContentView; 
	private Activity mActivity;
	private static final String ORC_APP_URL = "";
	private int mModuleId;
	
	public OCRInstallDialog(Activity context, int moduleId) {
		super(context, R.style.OCRDialog);
		mActivity = context;
		mModuleId = moduleId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_app_view);
		findViewById(R.id.ocr_install_now).setOnClickListener(this);
		TextView ocrDetail = (TextView) findViewById(R.id.ocr_detail);
		// module 19 is the whiteboard module
		if(mModuleId == 19){
			ocrDetail.setText(R.string.whiteboard_textview_detail);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ocr_install_now:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ORC_APP_URL));
			// The intent is started from the owning activity rather than from the dialog.
			mActivity.startActivity(intent);
			break;
		}
		// Runs after the switch, so the dialog closes on every click it handles, after any intent
		// has been sent.
		dismiss();
	}

}
