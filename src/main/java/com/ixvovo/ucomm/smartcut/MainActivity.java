/*
 * Opens SmartCutActivity as soon as it is created and finishes itself, reporting resume and pause
 * to StatApi.
 */
package com.ixvovo.ucomm.smartcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.stat.StatApi;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gotoSmartCut();
	}

	private void gotoSmartCut() {
		Log.d("smartcut_dev", "bitmap:");
		Intent smartCutIntent = new Intent(MainActivity.this, SmartCutActivity.class);
		startActivity(smartCutIntent);
		// finish removes this activity from the back stack, so going back from SmartCutActivity
		// does not return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatApi.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatApi.onPause(this);
	}

}
