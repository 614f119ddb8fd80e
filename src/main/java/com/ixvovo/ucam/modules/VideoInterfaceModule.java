/*
 * Serves another app's video-capture request: init reads the quick-capture flag and whether the
 * caller asked for "vissage" handling, and marks the session as a capture intent. When recording
 * stops, postStopRecord deletes a zero-length file, adds the video to the media store, and then
 * either returns the result at once or shows a review screen. The review screen shows a rotated
 * thumbnail frame, a play button, and save and retake buttons. Save returns RESULT_OK with the
 * video URI, and retake restores the capture controls. A "vissage" caller instead gets the video
 * sent to the messaging compose screen, and the activity finishes.
 */
package com.ixvovo.ucam.modules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.videocamera.Thumbnail;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;

public class VideoInterfaceModule extends VideoModule implements View.OnClickListener{

    /**
     * Intent extra read in init. Because it is read with a false default, a caller that omits it
     * gets the review screen, whatever the field initializer says.
     */
    private static final String EXTRA_QUICK_CAPTURE =
            "android.intent.extra.quickCapture";

    /**
     * Stays -1 until init, then holds 1 for a "vissage" caller or 0 otherwise.
     */
    private int mCalledFrom = -1;
    private ImageButton mPlayButton;
    private ImageView mVideoFrame;

    /**
     *  To indicate the quick recording.
     *  When it is true, the result is returned to the caller as soon as recording stops;
     *  otherwise, the review UI is shown first.
     */
    protected volatile boolean mQuickRecording = true;

    /**
     * Debounce window in milliseconds for the play button. For example, a click at 5000 sets
     * lastClickTime, a click at 5600 is ignored (600 < 1000), and a click at 6100 is accepted.
     */
    private static final long PLAY_CLICK_TIME = 1000;
    private long lastClickTime = 0;

    protected VideoInterfaceModule() {
        super(MODULE_VIDEO_INTERFACE);
    }

    @Override
    public String getName() {
        return "VideoInterface";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        super.init(activity, parent);

        mIsVideoCaptureIntent = true;
        Intent intent = mActivity.getIntent();
        // Replaces the field's initial true with the caller's choice.
        mQuickRecording = intent.getBooleanExtra(EXTRA_QUICK_CAPTURE, false);
        mCalledFrom = getCalledFrom();
    }

    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();

        // Settings are not available here.
        mBtnSettingView.setEnabled(false);

        // Deactivate thumbnail in video save layout.
        mThumbnailView.setVisibility(View.GONE);

        mRootView.findViewById(R.id.review_thumbnail_substitute).setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_thumbnail_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_thumbnail_shadow).setVisibility(View.GONE);

        mVideoFrame = (ImageView) mRootView.findViewById(R.id.video_frame);
        mPlayButton = (ImageButton) mRootView.findViewById(R.id.video_play_button);
        mPlayButton.setOnClickListener(this);

        mRootView.findViewById(R.id.review_save_button).setOnClickListener(this);
        mRootView.findViewById(R.id.review_retake_button).setOnClickListener(this);
    }

    @Override
    protected void postStopRecord(boolean saved) {
        // Runs before the media-store step so a zero-length recording is already deleted and its
        // filename cleared.
        cleanupEmptyFile();
        addVideoToMediaStore();

        // In quick mode the saved flag decides the result code: false returns RESULT_CANCELED with
        // no URI.
        if(!mQuickRecording) {
            showAlert();
            showReviewUI();
        } else {
            doReturnToCaller(saved);
        }
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        // On one specific model, outside the telecom-cloud build, a missing DCIM path shows a
        // toast and ends the activity.
        if(!Build.isTelecomCloud() && "QRD_8625DSDS".equals(Models.getModel())
                && !CommentUtils.isPathExist(StorageUtils.DCIM)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_storage),
                    Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    /**
     * Swaps the shutter and bottom bars for the review bar and play layout; showAlert sets the
     * visibility of the frame and play button separately.
     */
    private void showReviewUI() {
        mActivity.setReviewState(true);
        mRootView.findViewById(R.id.shutter_button_layout).setVisibility(View.GONE);
        mShutterButton.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.review_bar).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        mRootView.findViewById(R.id.video_play_layout).setVisibility(View.VISIBLE);
        mActivity.hideTopSettingsIcon();
    }

    /**
     * Reverses showReviewUI and also hides the frame and play button that showAlert made visible.
     */
    private void hideReviewUI() {
        mActivity.setReviewState(false);
        mRootView.findViewById(R.id.shutter_button_layout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        mShutterButton.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.review_thumbnail_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_bar).setVisibility(View.GONE);
        mVideoFrame.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mRootView.findViewById(R.id.video_play_layout).setVisibility(View.INVISIBLE);
        mActivity.showTopSettingsIcon();
    }

    /**
     * Always finishes the activity. A valid result carries mCurrentVideoUri as data, while an
     * invalid one returns an empty intent.
     */
    private void doReturnToCaller(boolean valid) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(mCurrentVideoUri);
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        mActivity.setResult(resultCode, resultIntent);
        mActivity.finish();
    }

    /**
     * Sizes the thumbnail to the preview width. With mUriType 0 it reads the open file descriptor,
     * otherwise the filename, and bm stays null if cleanupEmptyFile cleared that name. Any
     * NullPointerException in this block falls back to the capture controls through hideReviewUI.
     */
    private void showAlert() {
        try{
            int nWidth = mPreviewSurfaceView.getWidth();
            int nHeight = mPreviewSurfaceView.getHeight();

            Bitmap bm = null;
            if (mUriType == 0) {
                bm = Thumbnail.createVideoThumbnailBitmap(mVideoFileDescriptor.getFileDescriptor(), nWidth);
            } else {
                if (mCurrentVideoFilename != null) {
                    bm = ThumbnailUtils.createVideoThumbnail(mCurrentVideoFilename,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }

            Bitmap temp;
            // Picks the rotation: rotateToScreen when orientation can be recorded, 270 degrees for
            // the front camera on one specific model, otherwise 90 degrees.
            if (VideoUtils.getOrientationRecordable()) {
                temp = rotateToScreen (bm, 0);
            } else if(("ISW11M".equals(Models.getModel()))
                            && this.isFrontCamera()) {
                temp = BitmapUtils.rotate (bm, 270);
            } else {
                temp = BitmapUtils.rotate (bm, 90);
            }
            mVideoFrame.setImageBitmap(temp);
            mVideoFrame.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
        }catch (NullPointerException e) {
            hideReviewUI();
        }

        // Runs after the thumbnail step; for a "vissage" caller it hands the video over, and that
        // call also finishes the activity.
        if(mCalledFrom == 1) {
            doStartMmsActivity();
        }
    }

    /**
     * Targets the compose screen explicitly by component name and attaches the recorded video as
     * the stream extra.
     */
    private void doStartMmsActivity() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("video/3gpp");
        intent.putExtra("LeMedia", true);
        intent.putExtra(intent.EXTRA_STREAM, mCurrentVideoUri);

        ComponentName component = new ComponentName("com.android.mms",
                "com.android.mms.ui.ComposeMessageActivity");
        intent.setComponent(component);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.review_retake_button:
                hideReviewUI();
                // Retake restarts preview only when VideoUtils reports that recording left it
                // stopped.
                if (VideoUtils.isNeedStartPreviewAfterRecording()) {
                    startPreview();
                }
                break;
            case R.id.review_save_button:
                // Returns RESULT_OK whenever the user taps save.
                doReturnToCaller(true);
                break;
            case R.id.video_play_button:
                // Ignore repeated clicks on the play button on these devices.
                if (Build.isPepper() || Models.isLaJiaoPepper()) {
                    // Only on these builds or models does a click within PLAY_CLICK_TIME of the
                    // last accepted one do nothing.
                    if (System.currentTimeMillis() - lastClickTime < PLAY_CLICK_TIME) {
                        break;
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                startPlayVideoActivity();
                break;
        }
    }

    @Override
    protected void addTouchReceivers(PreviewGestures ges) {
        super.addTouchReceivers(ges);
        // Adds the play layout and review bar to the gesture receivers alongside those registered
        // by the superclass.
        ges.addTouchReceiver(mRootView.findViewById(R.id.video_play_layout));
        ges.addTouchReceiver(mRootView.findViewById(R.id.review_bar));
    }

    private void startPlayVideoActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Derives the MIME type from the recording profile's output format, so the player receives
        // the matching container type.
        intent.setDataAndType(mCurrentVideoUri,
                VideoUtils.convertOutputFormatToMimeType(mProfile.fileFormat));
        try {
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 1 only when the extras hold "vissage" set to true, and 0 otherwise, including when
     * there are no extras.
     */
    private int getCalledFrom() {
        int calledFrom = 0;
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null && myExtras.getBoolean("vissage", false)) {
            calledFrom = 1; // Called From Vissage
        }
        return calledFrom;
    }

    protected void cleanupEmptyFile() {
        if (mCurrentVideoFilename != null) {
            File f = new File(mCurrentVideoFilename);
            // Since File.length is 0 and delete returns false for a missing file, a missing file
            // keeps its name and only an existing empty file that is actually deleted clears it.
            if (f.length() == 0 && f.delete()) {
                mCurrentVideoFilename = null;
            }
        }
    }

}
