package com.ixvovo.ucam;

import android.app.Activity;
import android.content.DialogInterface;

/** "Cancel" on the crash-report question: closes the screen without sending. */
public class ReportCancelListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    public ReportCancelListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before finishing so the dialog is not left on a closing activity.
        dialog.dismiss();
        mActivity.finish();
    }
}
