/*
 * Shows a promotion screen for a companion app whose download button plays a looping-style jump
 * animation and is labelled by whether that app is installed. A click launches the app if it is
 * installed, otherwise starts its download, and closes the screen either way. Resume and pause are
 * reported to StatApi. UnzipTask extracts a bundled archive off the UI thread and then dismisses
 * the progress dialog if one is showing.
 */
package com.ixvovo.ucam;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.utils.AppUtils;
import android.os.AsyncTask;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;

public class FilterCollageActivity extends ActivityBase implements View.OnClickListener
{
    private Animation mAnimJump = null;
    private Button mBtnDownload = null;
    private ProgressDialog mDialog = null;

    /**
     * Absolute path of an APK file directly under the system external storage directory, computed
     * once when the activity instance is constructed.
     */
    private final String PATH = StorageDirectory.instance().getSystemExternalStorageDir() + "/fc.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        setContentView(R.layout.activity_filtercollage);
        initControls();
    }

    private void initControls()
    {
        mBtnDownload = (Button) findViewById(R.id.download_icon);
        mAnimJump = AnimationUtils.loadAnimation(this, R.anim.jump);
        mBtnDownload.startAnimation(mAnimJump);
        mBtnDownload.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // The installed check picks the label only; onClick repeats the check, so the action
        // follows the install state at click time rather than at creation.
        if (AppUtils.isAppInstalled("com.cam001.filtercollage", this)) {
            mBtnDownload.setText(R.string.launch_right_now);
        }
        else {
            mBtnDownload.setText(R.string.download_right_now);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.download_icon:
                if (AppUtils.isAppInstalled("com.cam001.filtercollage", this)) {
                    AppUtils.launchFilterCollage();
                }
                else {
                    AppUtils.downloadFilterCollage(this, false);
                }
                // Runs after either branch, so the screen closes once the launch or download has
                // been started.
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with StatApi.onPause in onPause so each visible period is reported as one
        // session.
        StatApi.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatApi.onPause(this);
    }

    /**
     * Extracts the bundled archive on a worker thread; onPostExecute runs on the UI thread, where
     * the dialog is dismissed only if it exists and is still showing.
     */
    class UnzipTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            UiUtils.unzipResources(getApplicationContext(), "fc.zip");
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };
}
