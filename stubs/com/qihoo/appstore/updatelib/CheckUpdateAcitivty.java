/*
 * Stand-in for the Qihoo update SDK's CheckUpdateAcitivty (no registry serves it; name spelt as the
 * SDK files kept in this package spell it), written from those files: it shows UpdateDialogFragment
 * for the AppInfo in the "UpdateInfo" extra; the fragment finishes it when dismissed.
 */
package com.qihoo.appstore.updatelib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CheckUpdateAcitivty extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo info = getIntent().getParcelableExtra(CheckUpdateService.EXTRA_UPDATE_INFO);
		if (info == null) {
			finish();
			return;
		}
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putParcelable(CheckUpdateService.EXTRA_UPDATE_INFO, info);
			UpdateDialogFragment dialog = new UpdateDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "update");
		}
	}
}
