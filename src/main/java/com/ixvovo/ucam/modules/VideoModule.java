package com.ixvovo.ucam.modules;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video recording mode (id 16): the shutter starts and stops a MediaRecorder on the open camera,
 * the elapsed time shows while recording, and the video is added to the media store. A video
 * capture request (EXTRA_OUTPUT) records into the caller's file descriptor instead.
 */
public class VideoModule extends BaseModule {
    private static final String TAG = "VideoModule";
    private static final int MSG_UPDATE_RECORD_TIME = 101;
    /** Space left free on the storage while recording, in bytes. */
    private static final long STORAGE_RESERVE = 50000000L;

    protected String mCurrentVideoFilename;
    protected Uri mCurrentVideoUri;
    protected ParcelFileDescriptor mVideoFileDescriptor;
    /** 0: the output is the file descriptor of the caller's EXTRA_OUTPUT uri; 1: a file of ours. */
    protected int mUriType = 1;
    protected CamcorderProfile mProfile;

    private MediaRecorder mMediaRecorder;
    private ContentValues mCurrentVideoValues;
    private long mRecordingStartTime;
    private TextView mRecordingTimeView;
    private boolean mTorchOn;

    private final Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_RECORD_TIME) {
                updateRecordingTime();
            }
        }
    };

    VideoModule() {
        super(MODULE_VIDEO);
    }

    protected VideoModule(int moduleId) {
        super(moduleId);
    }

    @Override
    public String getName() {
        return "Video";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        super.init(activity, parent);
        mIsVideoCaptureIntent = VideoUtils.isVideoCaptureIntent(activity);
    }

    @Override
    protected void initializeModuleControls() {
        mActivity.getLayoutInflater().inflate(R.layout.video_module, mRootView);
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        mThumbController = new ThumbnailController(mActivity.getResources(),
                mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));
        mRecordingTimeView = (TextView) mRootView.findViewById(R.id.recording_time);
        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPreference(CameraSettings settings, PreferenceGroup group) {
        // A video has no picture size; its size is the frame size preference.
        CameraSettings.removePreference(group, "pref_camera_picturesize_key");
    }

    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        if (mParameters == null || mCameraDevice == null) {
            return;
        }
        String size = mPreferences.getString("pref_video_framesize_key", null);
        if (size == null) {
            size = mIsVideoCaptureIntent
                    ? VideoUtils.initialVideoInterfaceFrameSize(mParameters, mCameraId, mPreferences)
                    : VideoUtils.initialVideoFrameSize(mParameters, mCameraId, mPreferences);
        }
        mProfile = profileFor(size);
        mParameters.set(VideoUtils.RECORDING_HINT, VideoUtils.TRUE);
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.review_thumbnail_layout:
            case R.id.review_thumbnail_substitute:
                if (!mMediaRecorderRecording) {
                    viewLastPicture();
                }
                break;
            case R.id.top_setting_button:
                if (!mMediaRecorderRecording) {
                    onClickAdvanceSettings();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShutterButtonClick() {
        if (mMediaRecorderRecording) {
            stopVideoRecording();
        } else {
            startVideoRecording();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mMediaRecorderRecording) {
            stopVideoRecording();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPauseBeforeSuper() {
        super.onPauseBeforeSuper();
        if (mMediaRecorderRecording) {
            stopVideoRecording();
        }
    }

    @Override
    public void onPauseAfterSuper() {
        super.onPauseAfterSuper();
        VideoUtils.closeVideoFileDescriptor(mVideoFileDescriptor);
        mVideoFileDescriptor = null;
    }

    @Override
    protected void closeCamera() {
        if (mMediaRecorderRecording) {
            stopVideoRecording();
        }
        super.closeCamera();
    }

    private CamcorderProfile profileFor(String size) {
        CamcorderProfile profile = null;
        if (size != null) {
            ResolutionSize s = new ResolutionSize(size);
            profile = VideoCompatible.instance().getCamcorderProfile(mCameraId, s.width, s.height);
        }
        if (profile == null && CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_HIGH)) {
            profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
        }
        if (profile == null && CamcorderProfile.hasProfile(mCameraId, VideoUtils.getLowVideoQuality())) {
            profile = CamcorderProfile.get(mCameraId, VideoUtils.getLowVideoQuality());
        }
        return profile;
    }

    protected void startVideoRecording() {
        if (mCameraDevice == null || mMediaRecorderRecording) {
            return;
        }
        if (!checkStorage()) {
            Toast.makeText(mActivity, R.string.no_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mProfile == null) {
            mProfile = profileFor(mPreferences.getString("pref_video_framesize_key", null));
        }
        VideoUtils.pauseAudioPlayback(mActivity);
        Camera camera = mCameraDevice.getCamera();
        setTorch(camera, "torch".equals(mPreferences.getString("pref_camera_video_flashmode_key", "off")));
        camera.unlock();
        mCurrentVideoFilename = null;
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setCamera(camera);
            boolean recordAudio = "off".equalsIgnoreCase(mPreferences.getString("pref_video_mute_key", "off"));
            if (recordAudio) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (mProfile != null) {
                mMediaRecorder.setOutputFormat(mProfile.fileFormat);
                mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
                mMediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
                mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
                mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
                if (recordAudio) {
                    mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
                    mMediaRecorder.setAudioChannels(mProfile.audioChannels);
                    mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
                    mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
                }
            } else {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                if (recordAudio) {
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }
            prepareOutput();
            if (mUriType == 0) {
                mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
            } else {
                mMediaRecorder.setOutputFile(mCurrentVideoFilename);
                mMediaRecorder.setMaxFileSize(Math.max(1, mActivity.getStorageSpace() - STORAGE_RESERVE));
            }
            mMediaRecorder.setOrientationHint(orientationHint());
            if (mCameraSurfaceHolder != null) {
                mMediaRecorder.setPreviewDisplay(mCameraSurfaceHolder.getSurface());
            }
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.debug(TAG, "cannot start recording: %s", e);
            releaseRecorder(camera);
            VideoUtils.deleteVideoFile(mCurrentVideoFilename);
            mCurrentVideoFilename = null;
            Toast.makeText(mActivity, R.string.video_recording_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaRecorderRecording = true;
        mRecordingStartTime = SystemClock.uptimeMillis();
        mShutterButton.setImageResource(R.drawable.ic_control_video_mode_pressed);
        mActivity.hideTopSettingsIcon();
        mActivity.mSwitcherButton.setVisibility(View.INVISIBLE);
        if (mRecordingTimeView != null) {
            mRecordingTimeView.setVisibility(View.VISIBLE);
            mRecordingTimeView.startAnimation(VideoUtils.createFlickerAnimation(500));
        }
        updateRecordingTime();
    }

    protected void stopVideoRecording() {
        if (!mMediaRecorderRecording) {
            return;
        }
        boolean saved = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start leaves no valid video
            saved = false;
            if (mUriType != 0) {
                VideoUtils.deleteVideoFile(mCurrentVideoFilename);
                mCurrentVideoFilename = null;
            }
        }
        Camera camera = mCameraDevice == null ? null : mCameraDevice.getCamera();
        releaseRecorder(camera);
        setTorch(camera, false);
        mMediaRecorderRecording = false;
        mVideoHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
        if (mRecordingTimeView != null) {
            mRecordingTimeView.clearAnimation();
            mRecordingTimeView.setVisibility(View.GONE);
        }
        mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
        mActivity.showTopSettingsIcon();
        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
        postStopRecord(saved);
    }

    /** After the recorder stopped: registers the video and shows it as the last one. */
    protected void postStopRecord(boolean saved) {
        if (!saved) {
            return;
        }
        addVideoToMediaStore();
        if (mCurrentVideoFilename != null && mThumbController != null) {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mCurrentVideoFilename,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (thumb != null) {
                mThumbController.setData(mCurrentVideoUri, thumb, true);
            }
        }
        mActivity.updateStorageSpaceAndHint();
    }

    /** Inserts the recorded file into the media store (not for a caller's EXTRA_OUTPUT). */
    protected void addVideoToMediaStore() {
        if (mUriType == 0 || mCurrentVideoFilename == null || mCurrentVideoValues == null) {
            return;
        }
        mCurrentVideoValues.put(Video.Media.SIZE, new File(mCurrentVideoFilename).length());
        mCurrentVideoValues.put(Video.Media.DURATION, SystemClock.uptimeMillis() - mRecordingStartTime);
        try {
            mCurrentVideoUri = mContentResolver.insert(Video.Media.EXTERNAL_CONTENT_URI, mCurrentVideoValues);
        } catch (Exception e) {
            // the storage went away while recording
            mCurrentVideoUri = null;
        }
        mCurrentVideoValues = null;
    }

    private void prepareOutput() throws IOException {
        Intent intent = mActivity.getIntent();
        Uri saveUri = mIsVideoCaptureIntent ? (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
        if (saveUri != null) {
            VideoUtils.closeVideoFileDescriptor(mVideoFileDescriptor);
            mVideoFileDescriptor = mContentResolver.openFileDescriptor(saveUri, "rw");
            mCurrentVideoUri = saveUri;
            mUriType = 0;
            return;
        }
        mUriType = 1;
        long dateTaken = System.currentTimeMillis();
        String title = new SimpleDateFormat(mActivity.getString(R.string.video_file_name_format),
                Locale.US).format(new Date(dateTaken));
        int format = mProfile == null ? MediaRecorder.OutputFormat.THREE_GPP : mProfile.fileFormat;
        String filename = title + VideoUtils.convertOutputFormatToFileExt(format);
        String directory = StorageUtils.getImageDirectory();
        new File(directory).mkdirs();
        mCurrentVideoFilename = directory + "/" + filename;
        mCurrentVideoValues = new ContentValues(7);
        mCurrentVideoValues.put(Video.Media.TITLE, title);
        mCurrentVideoValues.put(Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(Video.Media.MIME_TYPE, VideoUtils.convertOutputFormatToMimeType(format));
        mCurrentVideoValues.put(Video.Media.DATA, mCurrentVideoFilename);
    }

    private int orientationHint() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - mOrientation + 360) % 360;
        }
        return (info.orientation + mOrientation) % 360;
    }

    private void setTorch(Camera camera, boolean on) {
        if (camera == null || mParameters == null || on == mTorchOn
                || mParameters.getSupportedFlashModes() == null
                || !mParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        mTorchOn = on;
        mParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(mParameters);
    }

    private void releaseRecorder(Camera camera) {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void updateRecordingTime() {
        if (!mMediaRecorderRecording) {
            return;
        }
        long delta = SystemClock.uptimeMillis() - mRecordingStartTime;
        if (mRecordingTimeView != null) {
            mRecordingTimeView.setText(VideoUtils.millisecondToTimeString(delta, false));
        }
        mVideoHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD_TIME, 1000 - delta % 1000);
    }
}
