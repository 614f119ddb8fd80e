package com.ixvovo.ucam;

import android.app.Activity;
import android.content.DialogInterface;

/** "OK" on the crash-report question: sends the report in the background. */
public class ReportConfirmListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    public ReportConfirmListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the dialog's activity to be a NotificationMessageView, or it throws
        // ClassCastException.
        dialog.dismiss();
        ((NotificationMessageView) mActivity).sendLogInBackground();
    }
}
