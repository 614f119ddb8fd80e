/*
 * Checks for an app update through UpdateManager and, when one exists, shows a dialog offering a
 * patch or full update through that library or a direct download handled by the listener.
 * startCheck verifies network and storage, records the manual flag and starts the asynchronous
 * check. UpdateListener reports the result to the NormalDownloadListener, starts a background
 * query through CheckVersion and shows the dialog. The direct-download button stays disabled until
 * that query, posted back through mHandler, reports a newer version.
 */
package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;

/**
 * Wraps the Qihoo 360 update check and update dialog for uCam.
 */
public class QihooCheckVersion {
    private static final String TAG = "QihooCheckVersion";



    private static final int APP_CHANNEL = 420070;
    private Activity mActivity = null;
    /**
     * Both paths are built once at construction from the external storage directory; mAppFilePath
     * is switched to the app cache directory when the update button finds no SD card.
     */
    private String mAppFilePath = StorageDirectory.instance().getSystemExternalStorageDir() + "/360appstore.apk";
    private String mUpateFilePath = StorageDirectory.instance().getSystemExternalStorageDir() + "/update.apk";
    private NormalDownloadListener mDownloadListener = null;
    /**
     * Written by the background thread in checkUCamServer and read in the runnable it posts to
     * mHandler.
     */
    private boolean mHasNewVerOnUCamServer = false;
    /**
     * Captured by showLoadingDialog so the asynchronous result can be reported with the flag of
     * the request that started it.
     */
    private boolean mIsManually = false;
    private final CheckVersion mCheckVersion = new CheckVersion();
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * runnables posted from checkUCamServer run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only when the update dialog is shown and stays null until then, which the posted
     * runnable checks before using it.
     */
    private Button mNeutralButton = null;
    private final NotificationManager mNotificationManager;

    public QihooCheckVersion(Activity activity) {
        mActivity = activity;
        mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Receives the check outcome together with the manual flag, and downloadCallback when the user
     * picks direct download and the network and storage check passes.
     */
    public interface NormalDownloadListener {
        public void qihooHasNewVersion(boolean newVersion, boolean isManually);

        public void downloadCallback();
    }

    public void setNormalDownloadListener(NormalDownloadListener listener) {
        mDownloadListener = listener;
    }

    public NormalDownloadListener getNormalDownloadListener() {
        return mDownloadListener;
    }


    /**
     * When UiUtils.preDownloadCheck fails, no request is made and only a toast is shown, so the
     * listener gets no callback at all.
     */
    public void startCheck(boolean isManually) {
        if (UiUtils.preDownloadCheck(mActivity)) {
            showLoadingDialog(isManually);
        } else {
            LogUtils.error(TAG, "network or sdcard error");
            Toast.makeText(mActivity, mActivity.getString(R.string.qihoo_network_or_sdcard_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingDialog(boolean isManually) {
        mIsManually = isManually;
        // The result arrives later in UpdateListener.onResult, which reads mIsManually as set on
        // the line above.
        UpdateManager.checkUpdate(mActivity, new UpdateListener());
    }

    private void checkUCamServer() {
        // The server query runs off the calling thread; only the button change is posted back
        // through mHandler, since views are changed on the thread that owns them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHasNewVerOnUCamServer = mCheckVersion.hasNewVersionOnUCamServer(mActivity, CommentUtils.getPackageVersion(mActivity));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The button starts disabled in showUpdateDialog; it is enabled only if
                        // the server reported a newer version, and nothing happens if no dialog
                        // was shown.
                        if (mNeutralButton != null) {
                            mNeutralButton.setEnabled(mHasNewVerOnUCamServer);
                        }
                    }
                });
            }
        }).start();

    }

    private void showUpdateDialog(final AppInfo result) {
        Builder build = new Builder(mActivity);
        build.setTitle(mActivity.getString(R.string.qihoo_update_tips) + result.versioName);
        String strPosBtn;
        // A patch update labels the update button as the cheaper option, a full update as the
        // faster one.
        if (result.isPatchUpdate) {
            strPosBtn = mActivity.getString(R.string.qihoo_update_type_cheap);
        } else {
            strPosBtn = mActivity.getString(R.string.qihoo_update_type_speed);
        }
        // This null listener is replaced after show by one that keeps the dialog open when a check
        // fails.
        build.setNegativeButton(strPosBtn, null);
        build.setNeutralButton(mActivity.getString(R.string.qihoo_update_type_straight),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!UiUtils.preDownloadCheck(mActivity)) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.qihoo_network_or_sdcard_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (mDownloadListener != null) {
                                mDownloadListener.downloadCallback();
                            }
                        }
                    }
                });
        build.setPositiveButton(mActivity.getString(R.string.qihoo_cancel), null);
        setAlertDialogContent(result, build);
        // Nothing is shown on a finishing activity; then no buttons are set up and mNeutralButton
        // keeps its earlier value.
        if (!mActivity.isFinishing()) {
            final AlertDialog alertDialog = build.show();
            mNeutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            mNeutralButton.setEnabled(false);

            // Despite its name, positiveBtn holds the negative button, which carries the patch or
            // full update choice.
            Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            positiveBtn.setTextColor(Color.RED);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each failed check returns before dismiss, so the dialog stays open and the
                    // user can try again.
                    if (!UiUtils.isNetworkConnected(mActivity)) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.qihoo_network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!UiUtils.isSDcardMounted()) {
                        mAppFilePath = mActivity.getCacheDir() + "/360appstore.apk";
                        Toast.makeText(mActivity, mActivity.getString(R.string.qihoo_no_sdcard_download_to_internal),
                                Toast.LENGTH_SHORT).show();
                    }


                    // doPatchUpdate is called with the AppInfo for both patch and full updates,
                    // and the dialog is closed only afterward.
                    UpdateManager.doPatchUpdate(mActivity, result);
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Fills the dialog body with the update notes and a size tip in which one size string is
     * colored red.
     */
    private void setAlertDialogContent(final AppInfo result, Builder build) {
        View contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_content, null);
        TextView contentTxt = (TextView) contentView.findViewById(R.id.update_content);
        TextView tipsTxt = (TextView) contentView.findViewById(R.id.update_tips);
        build.setView(contentView);
        contentTxt.setText(mActivity.getString(R.string.qihoo_update_content) + "\n" + result.updateComment + "\n");
        String size = UiUtils.getSize(result.size);
        String totalSize = mActivity.getString(R.string.qihoo_update_package_size) + size + "\n";
        String tips;
        if (result.isPatchUpdate) {
            // Example: result.size 10000000 and patchUpdateSize 3000000 pass 7000000 to
            // UiUtils.getSize, the amount the patch saves.
            String savedSize = UiUtils.getSize((result.size - result.patchUpdateSize));
            tips = totalSize + String.format(mActivity.getString(R.string.qihoo_update_flux_use_cheap)
                            + "%s\n" + mActivity.getString(R.string.qihoo_suggest_to_update),
                    savedSize);
            ForegroundColorSpan bgSpan = new ForegroundColorSpan(Color.RED);
            SpannableString sp = new SpannableString(tips);
            // indexOf finds the first occurrence of the saved-size text in tips, and the span
            // covers exactly its length.
            int start = tips.indexOf(savedSize);
            int end = start + savedSize.length();
            sp.setSpan(bgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsTxt.setText(sp);
        } else {
            tips = totalSize + mActivity.getString(R.string.qihoo_fast_use_360);
            SpannableString sp = new SpannableString(tips);
            ForegroundColorSpan bgSpan = new ForegroundColorSpan(Color.RED);
            // size follows the package-size label inside totalSize, and the first place it occurs
            // in tips is what gets colored.
            int start = tips.indexOf(size);
            int end = start + size.length();
            sp.setSpan(bgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsTxt.setText(sp);
        }
    }

     class UpdateListener implements UpdateManager.CheckUpdateListener {

        @Override
        public void onResult(boolean status, Bundle data) {
            // The library delivers its AppInfo in the Bundle under the key UpdateInfo.
            AppInfo result = (AppInfo) data.get("UpdateInfo");
            // Only a successful check reporting a newer version starts the server query and the
            // dialog; every other outcome just reports false to the listener.
            if (status && result != null && result.isNewVersion) {
                if (mDownloadListener != null) {
                    mDownloadListener.qihooHasNewVersion(true, mIsManually);
                }
                checkUCamServer();
                showUpdateDialog(result);
            } else {
                if (mDownloadListener != null) {
                    mDownloadListener.qihooHasNewVersion(false, mIsManually);
                }
            }
        }
    }

}
