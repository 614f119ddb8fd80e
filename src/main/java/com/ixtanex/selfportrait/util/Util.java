package com.ixtanex.selfportrait.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ixvovo.ucam.tools.LifeCycleListener;
import com.ixvovo.ucam.tools.MonitoredActivity;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    /**
     * Swallows the close error so a finally block doesn't replace the method's result or
     * exception.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Always checked, unlike the assert keyword, which needs -ea.
     */
    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** Rotates the bitmap clockwise by degrees; see BitmapUtil.rotate. */
    public static Bitmap rotate(Bitmap b, int degrees) {
        return BitmapUtil.rotate(b, degrees);
    }

    /**
     * Runs job on a worker thread behind a progress dialog showing title and message. When the
     * job ends the dialog is dismissed on handler's thread. When the activity is a
     * MonitoredActivity, the dialog hides while it is stopped and closes when it is destroyed.
     */
    public static void startBackgroundJob(Activity activity, String title, String message,
            Runnable job, Handler handler) {
        // Indeterminate and not cancelable: the dialog stays until the job ends or the activity is
        // destroyed.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        // The constructor adds the listener on the caller's thread, before the job starts.
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob implements Runnable, LifeCycleListener {
        private final Activity mActivity;
        private final ProgressDialog mDialog;
        private final Runnable mJob;
        private final Handler mHandler;
        private final Runnable mCleanupRunner = new Runnable() {
            public void run() {
                if (mActivity instanceof MonitoredActivity) {
                    ((MonitoredActivity) mActivity).removeListener(BackgroundJob.this);
                }
                mDialog.dismiss();
            }
        };

        BackgroundJob(Activity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            mHandler = handler;
            if (activity instanceof MonitoredActivity) {
                ((MonitoredActivity) activity).addListener(this);
            }
        }

        public void run() {
            try {
                mJob.run();
            } finally {
                // Posted in finally so the dialog closes even when the job throws.
                mHandler.post(mCleanupRunner);
            }
        }

        public void onActivityCreated(MonitoredActivity activity) {
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
            // The activity is iterating its listeners here, so this one stays in its list.
            mHandler.removeCallbacks(mCleanupRunner);
            mDialog.dismiss();
        }

        public void onActivityStarted(MonitoredActivity activity) {
            mDialog.show();
        }

        public void onActivityStopped(MonitoredActivity activity) {
            mDialog.hide();
        }
    }
}
