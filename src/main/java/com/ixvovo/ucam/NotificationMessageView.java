/*
 * Activity opened from a crash notification. On create it removes that notification and asks the
 * user whether to send a report. The OK and cancel listeners receive this activity.
 * sendLogInBackground starts a LogSendTask thread, and getLogReport builds the report text by
 * joining device details, /proc/cpuinfo, memory figures with /proc/meminfo, and the contents of
 * the camera log file.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.TimeZone;

public class NotificationMessageView extends Activity {
    /**
     * The default time zone is captured once, when the class loads.
     */
    private static final TimeZone defaultTimeZone = TimeZone.getDefault();

    /**
     * Joins the file's lines, each prefixed with '\r'; any exception, such as a missing file,
     * yields null.
     */
    private static String readFile(String name) {
        try {
            FileInputStream f = new FileInputStream(new File(name));
            DataInputStream in = new DataInputStream(f);
            StringBuilder builder = new StringBuilder();
            try {
                while (true) {
                    // DataInputStream.readLine ends a line at \n, \r or \r\n and returns null at
                    // end of file.
                    String line = in.readLine();
                    if (line == null)
                        break;
                    builder.append('\r').append(line);
                }
            } finally {
                // Both streams are closed in finally even when reading fails, and the outer catch
                // then turns the failure into null.
                in.close();
                f.close();
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private void showReceiveDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.str_receive)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(android.R.string.dialog_alert_title)
                .setNegativeButton(android.R.string.cancel, new ReportCancelListener(this))
                .setPositiveButton(android.R.string.ok, new ReportConfirmListener(this)).show();
    }

    /**
     * Runs on a new thread so the report work stays off the UI thread.
     */
    final void sendLogInBackground() {
        new Thread(new LogSendTask(this)).start();
    }

    final String getLogReport() {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceInfo());
        builder.append(getCpuInfo());
        builder.append(getMemoryInfo());
        // A null result from readFile is appended as the text "null".
        builder.append(readFile(AppPaths.logDirectory + "camera_log.txt"));
        return builder.toString();
    }

    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimeZone :").append(defaultTimeZone.getDisplayName());
        builder.append("\nUCam Ver : ").append(CameraUtil.getVersionName(this));
        builder.append("\nBrand : ").append(Build.BRAND);
        builder.append("\nDevice : ").append(Build.DEVICE);
        builder.append("\nModel :").append(Build.MODEL);
        builder.append("\nBuildID :").append(Build.ID);
        builder.append("\nSDK Ver :").append(Build.VERSION.SDK);
        builder.append("\nVersion :").append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    private String getCpuInfo() {
        // Reads the CPU description by running cat on /proc/cpuinfo through ShellCommand.run.
        String cpuStats = ShellCommand.run(
                new String[] { "/system/bin/cat", "/proc/cpuinfo" },
                "/system/bin/");
        return cpuStats;
    }

    private String getMemoryInfo() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(minfo);
        String[] args = { "/system/bin/cat", "/proc/meminfo" };
        StringBuffer memInfo = new StringBuffer();
        // The shifts divide bytes by 1024 and 1,048,576; for example, 2,147,483,648 bytes gives
        // 2,097,152 and 2,048.
        memInfo.append("\nTotal Available Memory :")
                .append(minfo.availMem >> 10)
                .append("K")
                .append("\nTotal Available Memory :")
                .append(minfo.availMem >> 20)
                .append("K")
                .append("\nIn low memory situation:")
                .append(minfo.lowMemory)
                .append(ShellCommand.run(args, "/system/bin/"));
        return memInfo.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        NotificationManager m = (NotificationManager) getSystemService("notification");
        // The notification id is the resource id R.string.camera_application_stopped, so the
        // cancel must use the same value it was posted with.
        m.cancel(R.string.camera_application_stopped);
        showReceiveDialog();
    }
}
