/*
 * Full-screen host for dialog stubs: it reads the DIALOG_STUB extra (default 0), builds the
 * matching stub, shows its layout, applies screen brightness and binds the stub to itself. It
 * forwards resume and pause to StatApi.
 */
package com.ixvovo.ucam.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucomm.stat.StatApi;

public class MyFullDialogActivity extends ActivityBase {
	
	public static final String DIALOG_TYPE_SETTINGS = "DIALOG_STUB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get dialog stub type
		final int stubType =getIntent().getIntExtra
				(DIALOG_TYPE_SETTINGS, 0);
		MyDialogStub dialogStub = MyDialogStub.create(stubType);
		setContentView(dialogStub.getContentView());
		setScreenBrightness();
		// Binding comes after setContentView so the stub can find its views by id.
		dialogStub.bind(this);
	}
	
	public void closeDialog() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here so it never reaches the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
