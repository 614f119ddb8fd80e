package com.ixvovo.ucam;

import android.content.Intent;

/** Gathers the crash report and hands it to a mail app the user picks, then closes the screen. */
public class LogSendTask implements Runnable {
    private final NotificationMessageView mActivity;

    public LogSendTask(NotificationMessageView activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // The report is gathered on the thread that runs this task. Only the intent and finish go
        // to the UI thread.
        final String report = mActivity.getLogReport();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.camera_application_stopped));
                send.putExtra(Intent.EXTRA_TEXT, report);
                // The chooser lets the user pick an app each time. The screen closes right after
                // handing the report over.
                mActivity.startActivity(Intent.createChooser(send, null));
                mActivity.finish();
            }
        });
    }
}
