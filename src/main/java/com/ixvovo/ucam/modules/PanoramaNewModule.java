/*
 * Runs a panorama capture mode in which the shutter starts capture: exposure and white balance are
 * locked, other controls are hidden, and buffered preview callbacks start feeding frames. In
 * capture mode each preview frame is copied and handed to a single background worker, which runs
 * PanoramaEngine tracking, turns the frame count and tracking offset into a progress value, and
 * posts the thumbnail and progress to mPanoramaHandler. Capture ends in several ways: the frame
 * limit for the capture orientation is reached, the user presses shutter or back, the module
 * pauses, the device leaves the capture orientation, or the device pans backward. stopCapture
 * waits for the worker, stitches with Work, saves the JPEG under the URI that prepareUri reserved
 * at start, uninitializes the engine and resets the arrow view. mPanoramaMode, mFrameCount and the
 * feed fields are shared between the UI thread, the camera callback and the worker.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtanex.selfportrait.util.CameraUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.jni.PanoramaEngine;
import com.ixvovo.ucam.jni.PanoramaTrackInfo;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.PanoramaCameraSensor;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.ArrowAlterView;
import com.ixvovo.ucam.ui.ArrowView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.panorama.UgalleryPanoramaActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PanoramaNewModule extends BaseModule implements CameraModule, CameraSensorManager.CameraSensorListener,
        PanoramaCameraSensor.PanoramaSensorListener {

    private static final String TAG = "PanoramaNewModule";
    private static final int PANORAMA_DIRECTION_NONE = 0;
    private static final int PANORAMA_DIRECTION_LEFT = 1;

    /**
     * Values for mPanoramaMode; capture mode gates frame feeding in onPreviewCallback and the stop
     * paths in onPauseAfterSuper and onBackPressed.
     */
    private static final int PANORAMA_NORMAL_MODE = 0;
    private static final int PANORAMA_CAPTURE_MODE = 1;
    private static final int PANORAMA_SAVE_MODE = 2;
    /**
     * Frame-count limits that end capture: 6 frames when capture began in orientation 270, 8 when
     * it began in 0. Each limit is also multiplied by mPerProgress to size the arrow view's
     * maximum.
     */
    private static final int PANORAMA_CODEFRAME_LANDSCANP_MAX = 6;
    private static final int PANORAMA_CODEFRAME_MAX = 8;
    /**
     * Orientation recorded at shutter press. onPreviewCallback stops capture when the current
     * orientation differs from it, and stopCapture passes it plus 90 to the stitcher.
     */
    private int mCaptureOrientation;


    /**
     * The same engine instance serves every capture. Init is called at shutter press and UnInit
     * after stitching, and stopCapture uses isUninit to ignore a second stop.
     */
    private PanoramaEngine mEngine = PanoramaEngine.getInstance();

    private ArrowView mArrowView = null;
    private ArrowAlterView mArrowAlterView = null;

    /**
     * Progress last shown on the arrow view. The handler falls back to it when a message carries
     * no positive arg1, and stopCapture resets it to 0.
     */
    private int mCurrentProgress = 0;
    private long mLastPreviewCallbackTime = 0;
    private int mPanoramaMode;

    /**
     * Copy of the most recent preview frame. It is written on the callback side just before a
     * worker starts and is read by that worker.
     */
    private byte[] mPanoramaFeedData = null;
    private int mLastOratation = -1;
    /**
     * Thumbnail currently shown in the arrow view. It is recycled when a newer bitmap replaces it
     * and in reset.
     */
    private Bitmap mLastThumbBmp = null;
    /**
     * Filled by PreviewTracking with the frame count and x/y offsets. It is created in
     * initializeModuleControls, so the worker depends on that having run first.
     */
    private PanoramaTrackInfo mPanoramaTrackInfo = null;
    /**
     * Progress units per captured frame: two-thirds of the preview height (orientation 0) or width
     * (orientation 270), set at shutter press.
     */
    private int mPerProgress = 0;
    /**
     * Frame count reported by the engine. The worker writes it, and the UI handler reads it to
     * detect the frame limit.
     */
    private int mFrameCount = 0;
    /**
     * Last accepted progress value, compared against each new value to detect panning backward.
     */
    private int mLastProgress = 0;
    private int mPreviewOrientation = 0;
    private int mPanoramaDirection = 0;

    public static final int MSG_REFLUSH_THUMB = 18;


    /**
     * Handler created with the module, so it runs on the looper of the constructing thread. It
     * receives the worker's thumbnails and progress, swaps the displayed bitmap and ends capture
     * once the frame limit for the capture orientation is reached.
     */
    private Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_REFLUSH_THUMB:
                // A message with arg1 of 0 or less keeps the previous progress. For example, when
                // the engine reports no frames yet, the worker posts progress 0 and the bar does
                // not move.
                int progress = mCurrentProgress;
                if (msg.arg1 > 0) {
                    progress = msg.arg1;
                }
                if (mArrowView != null) {
                    mCurrentProgress = progress;
                    Bitmap bmp = (Bitmap) msg.obj;

                    // The new bitmap is set before the old one is recycled, so the view is never
                    // left drawing a recycled bitmap.
                    if (bmp != null && !bmp.isRecycled()) {
                        mArrowView.setImageBitmap(bmp);
                        if (mLastThumbBmp != null && !mLastThumbBmp.isRecycled()) {
                            mLastThumbBmp.recycle();
                            mLastThumbBmp = null;
                        }
                        mLastThumbBmp = bmp;
                    }
                    // Reaching the limit stops capture with a delayed reset instead of advancing
                    // the bar. The final thumbnail therefore stays visible for a second before
                    // reset clears it. Example: capture started at orientation 0 ends when the
                    // eighth frame is reported.
                    if (mCaptureOrientation == 0 &&  mFrameCount  == PANORAMA_CODEFRAME_MAX) {
                        stopCapture(true);
                        mPanoramaFeedThread = null;
                        mHandler.removeMessages(MSG_REFLUSH_THUMB);
                    } else if (mCaptureOrientation == 270 &&  mFrameCount  == PANORAMA_CODEFRAME_LANDSCANP_MAX) {
                        stopCapture(true);
                        mPanoramaFeedThread = null;
                        mHandler.removeMessages(MSG_REFLUSH_THUMB);
                    } else {
                        mArrowView.setProgress(progress);
                    }



                }

                break;

            }
        }
    };

    /**
     * Package-private constructor registering this module under MODULE_PANORAMANEW; the protected
     * one lets a subclass supply its own id.
     */
    PanoramaNewModule() {
        super(MODULE_PANORAMANEW);
    }

    protected PanoramaNewModule(int moduleId) {
        super(moduleId);
    }

    @Override
    public String getName() {
        return "PanoramaNew";
    }

    /**
     * Handle to the current tracking worker. onPreviewCallback starts a new worker only when this
     * is null or dead, so frames that arrive while tracking is busy are dropped.
     */
    private Thread mPanoramaFeedThread = null;

    /**
     * Work done per accepted frame: track the copied frame, derive progress, and post the
     * thumbnail to the UI handler.
     */
    class PanoramaFeedData implements Runnable {

        @Override
        public void run() {
            // The mode is re-checked because capture may have stopped between the frame arriving
            // and this thread running.
            if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
                mPreviewOrientation = mOrientation;
                int picRotate = CameraUtil.getPictureRotation(mCameraId, mOrientation);
                // On the model flagged by this check, the frame is tracked as transposed. A
                // picture rotation of 270 becomes 90, and any other rotation becomes 0.
                boolean isTrans = Models.isNexus_5X();
                if (isTrans) {
                    if (picRotate == 270) {
                        picRotate = 90;
                    } else {
                        picRotate = 0;
                    }
                }
                // Returns a thumbnail bitmap and updates mPanoramaTrackInfo with the frame count
                // and current offsets.
                Bitmap bmp = mEngine.PreviewTracking(mPanoramaFeedData,
                        mPreviewWidth, mPreviewHeight, picRotate,
                        mPanoramaTrackInfo, isTrans);

                mFrameCount = mPanoramaTrackInfo.getFramecount();
                int progress = mFrameCount;

                // Progress is (frames - 1) * mPerProgress plus the in-frame offset: y in
                // orientation 0/180, negated x otherwise. Example: a 720-high preview gives
                // mPerProgress 480. Frame count 3 with y 100 then yields 2*480+100 = 1060, out of
                // a maximum of 480*8 = 3840.
                if (mFrameCount >= 1) {
                    progress -= 1;
                    if (mOrientation == 0||mOrientation==180) {
                    	progress = progress * mPerProgress+ mPanoramaTrackInfo.getY();
					} else {
						progress = progress * mPerProgress
								+ mPanoramaTrackInfo.getX() * -1;
					}
                    Log.d("panorama_progress", "(progress-mLastProgress)="+(progress - mLastProgress));
                    // In orientations 0 and 270 any drop in progress discards the frame without
                    // posting it, and mLastProgress is left unchanged. A drop of more than 80 also
                    // stops capture on the main handler. Example: last 1060, new 970 (drop of 90)
                    // stops; new 1000 (drop of 60) is only skipped.
                    if ((mOrientation == 0||mOrientation==270)&&(progress - mLastProgress) < 0) {
                    	if((progress - mLastProgress)<-80){
                    		mHandler.post(new Runnable(){
                        		 public void run() {
                        			 Log.d("bug","recede option");
                                     stopCapture();
                        		 }
                        	});
                    	}
                      mHandler.removeMessages(MSG_REFLUSH_THUMB);
                      mPanoramaFeedThread=null;
                      return ;
            		
            	}else{
            		mLastProgress = progress; 
            	}
                    
                }
                
                // Ownership of the bitmap passes to the UI handler, which recycles the bitmap it
                // replaces.
                Message msg = new Message();
                msg.what = MSG_REFLUSH_THUMB;
                msg.obj = bmp;
                msg.arg1 = progress;
                mPanoramaHandler.sendMessage(msg);
            }
            // Clearing the handle lets the next preview frame start a fresh worker.
            mPanoramaFeedThread = null;
        }

    }

    /**
     * Creates a panorama-type sensor manager and registers this module for both sensor and angle
     * events. Sensors are registered in onResumeAfterSuper and unregistered in onPauseAfterSuper.
     */
    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        super.init(activity, parent);
        mSensorManager = new CameraSensorManager(activity, SensorConst.CameraSensorType.PANORAMA_SENSOR);
        mSensorManager.setListener(this);
        mSensorManager.setAngleListener(this);
    }

    /**
     * Lets the arrow view release its resources when the module is torn down.
     */
    @Override
    public void uninit() {
        super.uninit();

        if (mArrowView != null) {
            mArrowView.onDestroy();
        }
    }

    @Override
    protected void getQuickCaptureSettings() {
        // Quick capture is always enabled in this mode, regardless of any stored setting.
        mQuickCapture = true;
    }

    /**
     * An active capture is stopped here, which stitches and saves it. In that case thumbnail data
     * is stored again one second later. Thumbnail data is also stored immediately on every pause,
     * and sensors are unregistered after the superclass pause.
     */
    @SuppressLint("NewApi")
	@Override
    public void onPauseAfterSuper() {
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            stopCapture();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mThumbController != null) {
                        mThumbController.storeData(new File(mActivity.getFilesDir(),
                                "last_image_thumb"));
                    }
                }
            }, 1000);
        }
        if (mThumbController != null) {
            mThumbController.storeData(new File(mActivity.getFilesDir(),
                    "last_image_thumb"));
        }
        super.onPauseAfterSuper();
        mSensorManager.unRegisterSensor(0);
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        mSensorManager.registerSensor(0);
    }

    /**
     * Center and focus keys are consumed without action. The first press of the camera key clicks
     * the shutter, toggling capture, and repeats go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        case KeyEvent.KEYCODE_CAMERA:
            if (event.getRepeatCount() == 0) {
                mShutterButton.performClick();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        case KeyEvent.KEYCODE_CAMERA:
            mShutterButton.setPressed(false);
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Ignores updateSet. It applies the preference-driven parameters, forces infinity focus when
     * supported and a focus manager exists, and then pushes the parameters to the device.
     */
    @SuppressLint("NewApi")
	@Override
    protected void setCameraParameters(int updateSet) {
        updateCameraParametersPreference();
        if (mCameraDevice != null && mFocusManager != null && mParameters != null) {
            List<String> focusModes = FocusMode.instance(mCameraId).getSupported(mParameters);
            if (CameraUtils.isSupported("infinity", focusModes)){
                mParameters.setFocusMode("infinity");
            }
        }
        if (mParameters != null) {
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Arrows are rotated only for 0 and 270, the only orientations in which onShutterButtonClick
     * allows capture.
     */
    @Override
    protected void updateRotationUI(int rotation) {
        super.updateRotationUI(rotation);
        mShutterButton.setOrientation(rotation, true);

        if (rotation == 0 || rotation == 270) {
            if (mArrowAlterView != null) {
                mArrowAlterView.setDegress(rotation);
            }
            if (mArrowView != null) {
                mArrowView.setDegress(rotation);
            }

            mArrowAlterView.clearAnimation();
        }
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
    }

    /**
     * When not capturing, this sets up a new capture, provided checkStorage passes; when
     * capturing, it stops. The mode is set before startCapture so the next preview callback begins
     * feeding frames. Example: orientation 270 with a 1280-wide preview gives mPerProgress 853 and
     * a maximum of 853*6 = 5118.
     */
    @Override
    public void onShutterButtonClick() {
        if (checkStorage()) {
            if (mPanoramaMode != PANORAMA_CAPTURE_MODE) {
                int progress;
                switch (mOrientation) {
                case 0:
                    mPerProgress = (int) (mPreviewHeight * 2f / 3f);
                    progress = mPerProgress * PANORAMA_CODEFRAME_MAX;
                    break;
                case 270:
                    mPerProgress = (int) (mPreviewWidth * 2f / 3f);
                    progress = mPerProgress * PANORAMA_CODEFRAME_LANDSCANP_MAX;
                    break;
                default:
                    // Capture is only possible in orientation 0 or 270
                    return;
                }
                mCaptureOrientation = mOrientation;
                mArrowView.setMax(progress);
                mPanoramaMode = PANORAMA_CAPTURE_MODE;
                mEngine.Init(mPreviewWidth, mPreviewHeight);
                startCapture();
                // to statistics number of using panorama
                StatApi.onEvent(getContext(), "modecapture_event", "pmknew_modelcapture_p");
            } else {
                stopCapture();
            }
        }
    }

    /**
     * Except on one model, AE/AWB are locked so exposure and white balance stay fixed while frames
     * are collected. The method then switches the UI to capture, queues a preview buffer and
     * reserves the output URI.
     */
    @SuppressLint("NewApi")
	private void startCapture() {
        if (!Models.getModel().equals("U705T")) {
            if (mFocusManager != null) {
                mFocusManager.setAeAwbLock(true);
            }
            if (mAeLockSupported && mParameters != null && mFocusManager != null) {
                mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
            }
            if (mAwbLockSupported && mParameters != null && mFocusManager != null) {
                mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
            }
            if (mParameters != null) {
                mCameraDevice.setParameters(mParameters);
            }
        }
        mShutterButton.setImageResource(R.drawable.ic_control_video_mode_pressed);
        setOtherBtnVisible(false);
        addPreviewBuffer();
        // The URI, title and date are reserved now so that savePicture in stopCapture can use
        // them.
        prepareUri();
 
    }

    /**
     * Stops capture and resets the arrow view immediately.
     */
    private void stopCapture() {
        stopCapture(false);
    }

    @SuppressLint("NewApi")
	private void stopCapture(boolean delayreset) {
        if (mEngine.isUninit()) {
            return;
        }
        if (!Models.getModel().equals("U705T")) {
            if (mFocusManager != null) {
                mFocusManager.setAeAwbLock(false);
            }

            if (mAeLockSupported) {
                if (mParameters != null && mFocusManager != null) {
                    mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
                }
            }
            if (mAwbLockSupported) {
                if (mParameters != null && mFocusManager != null) {
                    mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
                }
            }
            if (mParameters != null) {
                mCameraDevice.setParameters(mParameters);
            }
        }
        // Drops queued thumbnail refreshes on mHandler before the UI is restored.
        mHandler.removeMessages(MSG_REFLUSH_THUMB);
        mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
        setOtherBtnVisible(true);
        mPanoramaMode = PANORAMA_NORMAL_MODE;
        int width = 0;
        int height = 0;
        Thread feedThread = mPanoramaFeedThread;
        // Waiting for the worker keeps Work from stitching while PreviewTracking is still running
        // on the engine. Interruptions are swallowed and stitching proceeds.
        if (feedThread != null) {
            if (feedThread.isAlive()) {
                try {
                    feedThread.join();
                } catch (InterruptedException e) {

                } catch (Exception e) {

                }
            }
        }
        // stitch a panorama image, input the device rotation the capture was
        // taken in and sensor rotation
        byte[] res = mEngine.Work(mCaptureOrientation+90, width, height);
        // Only a non-empty stitched result is saved; an empty or null result just ends the
        // capture.
        if (res != null && res.length > 0) {
            savePicture(res, width, height);
        }
        // Progress counters are zeroed so the next capture's progress and backward-pan checks
        // start fresh.
        mEngine.UnInit();
        mLastProgress = 0;
        mFrameCount = 0;
        mCurrentProgress = 0;

        if (delayreset) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    reset();
                }
            }, 1000);
        } else {
            reset();
        }

    }

    /**
     * With true, this restores the thumbnail, settings, flash, setting and home controls and
     * reattaches zoom. With false, it disables those buttons, hides the thumbnail and settings,
     * flickers the shutter, and removes the zoom renderer and gesture so zoom cannot change
     * mid-capture.
     */
    private void setOtherBtnVisible(boolean isStop) {
        if (isStop) {
            mThumbnailLayout.setVisibility(View.VISIBLE);
            mBtnSettingView.setVisibility(View.VISIBLE);
            mShutterButton.clearAnimation();
            mActivity.mFlashButton.setEnabled(true);
            mActivity.mSettingButton.setEnabled(true);
            mActivity.mHomePageButton.setEnabled(true);
            updateTopSettingsIcon();
            if (mRenderOverlay != null) {
                mRenderOverlay.addRenderer(mZoomRenderer);

            }
            if (mFocusRenderer != null) {
                mFocusRenderer.setmHideFocusUI(false);
            }
            if (mGestures != null) {
                mGestures.setZoom(mZoomRenderer);
                
            }
        } else {
            mActivity.mHomePageButton.setEnabled(false);
            mActivity.mSwitcherButton.setEnabled(false);
            mActivity.mSettingButton.setEnabled(false);
            mActivity.mFlashButton.setEnabled(false);
            mThumbnailLayout.setVisibility(View.GONE);
            mBtnSettingView.setVisibility(View.GONE);
            mShutterButton.startAnimation(VideoUtils
                    .createFlickerAnimation(800));
            if (mRenderOverlay != null) {
                mRenderOverlay.remove(mZoomRenderer);
            }
            if (mFocusRenderer != null) {
                mFocusRenderer.setmHideFocusUI(true);
            }
            if (mGestures != null) {
                mGestures.setZoom(null);
            }

        }
    }

    /**
     * Reads the EXIF orientation from the JPEG and saves it under the URI and title reserved by
     * prepareUri. It returns without saving when the namer, saver or data is null, and otherwise
     * refreshes the storage hint.
     */
    protected void savePicture(byte[] jpegData, int width, int height) {
        readStorageDirectory();
        int orientation = getExifOrientation(jpegData);
        if (mImageNamer == null || mImageSaver == null || jpegData == null) {
            return;
        }
        Uri tmpUri = mImageNamer.getUri();
        String title = mImageNamer.getTitle();
        long dateTaken = mImageNamer.getDateTaken();
        LogUtils.debug(TAG, "save picture uri : %s, title : %s", tmpUri, title);
        mImageSaver.addImage(jpegData, getMagiclensInfo(), tmpUri, dateTaken, title, mLocation,
                width, height, orientation, mCameraId, mActivity.moduleId);
        mActivity.updateStorageSpaceAndHint();
        // to statistics number of picture has taken in preview page
        StatApi.onEvent(mActivity, "capturepage_event", "capture_capturepage_p");
    }

    /**
     * Computes the JPEG rotation, fetches the location and writes GPS parameters when one is
     * available. It then reserves a URI sized to the current picture size, unless the active
     * module is MODULE_CAMERA_INTERFACE.
     */
    private void prepareUri() {
        mJpegRotation = calcJpegRotation(true);
        mLocation = mLocationManager.getCurrentLocation();
        long dateTaken = System.currentTimeMillis();
        if (mParameters != null && mLocation != null) {
            UiUtils.setGpsParameters(mParameters, mLocation, dateTaken);
        }
        final ResolutionSize s = PictureSize.instance(mCameraId).get(mParameters);
        if (mImageNamer != null && s != null && mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
            mImageNamer.prepareUri(mContentResolver, dateTaken, s.width, s.height, mJpegRotation);
        }
    }

    /**
     * With the full-size variant on, the picture-size list is narrowed to 4:3 sizes. The
     * preference is removed when fewer than two sizes are supported or fewer than two are 4:3. The
     * dynamic-focus preference is removed in every case.
     */
    @Override
    public void initPreference(CameraSettings settings,PreferenceGroup group) {

        if (Build.UCAM_FULL_SIZE.isOn()) {
            ListPreference pref = group.findPreference("pref_camera_picturesize_key");
            if (pref != null) {
                List<ResolutionSize> support = PictureSize.instance(mCameraId).getSupported(
                        mParameters);
                if (support != null && support.size() >= 2) {
                    List<ResolutionSize> only43PicturesList = CommentUtils
                            .getOnly43PictureSizeList(support);
                    if (only43PicturesList != null && only43PicturesList.size() >= 2) {
                        // entryValues keep each size's toString form and entries keep its display
                        // form, matched by index.
                        String[] entries = new String[only43PicturesList.size()];
                        String[] entryValues = new String[only43PicturesList.size()];
                        String s;
                        for (int i = 0; i < only43PicturesList.size(); i++) {
                            ResolutionSize size = only43PicturesList.get(i);
                            s = size.toString();
                            entryValues[i] = s;
                            s = size.toDisplayString();
                            entries[i] = s;
                        }
                        pref.setEntries(entries);
                        pref.setEntryValues(entryValues);
                    } else {
                        CameraSettings.removePreference(group, "pref_camera_picturesize_key");
                    }
                } else {
                    CameraSettings.removePreference(group, "pref_camera_picturesize_key");
                }
            }
        }
        // Panorama does not support dynamic focus
        CameraSettings
                .removePreference(group, "sf_pref_camera_dynamicfocus_key");
    }

    /**
     * Inflates the panorama layout, wires the surface, shutter, settings and thumbnail views, and
     * disables the activity's gesture detector. It creates the track info the worker fills and
     * loads the arrow bitmap. It must run before any capture, since the worker and handler use the
     * objects created here.
     */
    @Override
    protected void initializeModuleControls() {
        mPanoramaTrackInfo = new PanoramaTrackInfo();
        mActivity.setmNeedGestureDetector(false);
        mActivity.getLayoutInflater().inflate(R.layout.panorama_newmodule, mRootView);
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
        mThumbnailLayout = (RelativeLayout)mRootView.findViewById(R.id.review_thumbnail_layout);
        mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailView.setOnClickListener(this);
        mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView,
                mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout)mRootView.findViewById(R.id.review_thumbnail_layout));

        mArrowView = (ArrowView) mRootView.findViewById(R.id.arrowview);
        mArrowAlterView = (ArrowAlterView) mRootView.findViewById(R.id.arrowalterview);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inScreenDensity = 320;

        Bitmap mBmpArrow = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.panorama_arrow, ops);

        mArrowView.setArrowBitmap(mBmpArrow);
        mArrowView.setProgress(mCurrentProgress);

    }

    @Override
    protected void initializeAfterCameraOpen() {
        // Zoom is reset as soon as the camera is open, so capture starts unzoomed.
        super.initializeAfterCameraOpen();
        panoramaResetZoom();
    }

    @Override
    protected String createName(long dateTaken) {
        // Locale.US keeps the formatted name's digits and month names independent of the device
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mActivity.getString(R.string.image_file_name_format), Locale.US);
        Date date = new Date(dateTaken);
        return dateFormat.format(date);
    }

    /**
     * Opens the gallery panorama viewer for the given URI, passing the bucket id, an entry and
     * storage tag, and the angle as PictureAngle, with no transition animation.
     */
    private void startPanoramaBrowser(Uri uri, int workDirection) {
        String entry = "normal";
        String storage = "external";
        Intent intent = new Intent();
        String scan_bucket_ID = StorageUtils.getImageBucketId();
        intent.setClass(mActivity, UgalleryPanoramaActivity.class);
        intent.putExtra("extra_image_entry", entry);
        intent.putExtra("extra_image_bucket_id", scan_bucket_ID);
        intent.putExtra("extra_image_storage", storage);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("PictureAngle", workDirection);
        mActivity.startActivityForResult(intent, 0);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * After the superclass starts preview, buffers are allocated and the next one in the ring is
     * queued before the buffered callback is installed. The index wraps modulo the buffer count,
     * so index 2 of 3 buffers goes to 0.
     */
    @Override
    protected void startPreview() {
        super.startPreview();
        newDataBuffer();
        if ((mCameraDevice != null) && (mPreviewCallBackBuffer != null)) {
            mBufIndex = ((mBufIndex + 1) % mPreviewCallBackBuffer.length);
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
            mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
        }
    }

    /**
     * Frames are used only in capture mode, and a buffer is re-queued for every frame. A worker
     * starts only when none is running, and capture stops instead if the device is not in 0/270 or
     * has left the capture orientation. A null frame leaves the previous copy in
     * mPanoramaFeedData.
     */
    @Override
    protected void onPreviewCallback(byte[] data) {
        if (PANORAMA_CAPTURE_MODE == mPanoramaMode) {
            addPreviewBuffer();
            if (mPanoramaFeedThread == null || !mPanoramaFeedThread.isAlive()) {
                if ((mOrientation != 0 && mOrientation != 270) || mOrientation != mCaptureOrientation) {
                    // Orientation changed away from the capture orientation
                    stopCapture();
                    return;
                }
                

                if (data != null) {
                    // The copy gives the worker its own frame, independent of the callback buffer.
                    mPanoramaFeedData = data.clone();
                }
                mPanoramaFeedThread = new Thread(new PanoramaFeedData(), "PanoramaFeedThread");
                mPanoramaFeedThread.start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.review_thumbnail_layout:
        case R.id.review_thumbnail_substitute:
        case R.id.review_thumbnail:
        	// Opening the last picture also closes the flash list and clears the settings flag.
        	isArcSetting = false;
        	mFlashListView.setVisibility(View.GONE);
            viewLastPicture();
            break;

        case R.id.top_setting_button:
            StatApi.onEvent(mActivity, "capturepage_event", "parameter_capturepage_p");
            mFlashListView.setVisibility(View.GONE);
            // The settings button toggles: if the settings are already marked or shown, only the
            // flag is cleared; otherwise the settings are shown and the flag is set.
            if (isArcSetting|| mActivity.mArcTopSettings.isShown()) {
            	isArcSetting = false;
            } else {
            	mActivity.showArcTopSettings();
				isArcSetting = true;
			}
            break;
        }
    }

    /**
     * Recycles the held thumbnail and returns the arrow view to its initial, visible state; it
     * runs after each stop, immediately or a second later.
     */
    private void reset() {
        if (mLastThumbBmp != null && !mLastThumbBmp.isRecycled()) {
            mLastThumbBmp.recycle();
            mLastThumbBmp = null;
        }
        mArrowView.reset();
        mArrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // During capture, back stops and saves the panorama and is consumed; otherwise the
        // superclass handles it.
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            stopCapture();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Picture size is left to the preferences narrowed in initPreference and is not set here.
     */
    @Override
    protected void setPictureSize() {
    }

    /**
     * Uses the saved preview-size preference if present, otherwise the initial panorama preview
     * size. The resulting width and height are cached because the engine, tracking and progress
     * scaling all use them.
     */
    @Override
    protected void setPreviewSize() {
        String pref = mPreferences
                .getString("pref_camera_previewsize_key", null);
        if (pref == null){
            CameraSettings.initialPanoramaPreviewSize(mActivity, mParameters);
        }else {
            PreviewSize.instance(mCameraId).set(mParameters,new ResolutionSize(pref));
        }
        mPreviewWidth = PreviewSize.instance(mCameraId).get(mParameters).width;
        mPreviewHeight = PreviewSize.instance(mCameraId).get(mParameters).height;
    }

    @Override
    protected void setFPS() {
        // Fixed preview frame rates are set for two specific models; every other model keeps its
        // current rate.
        if ("HOSIN_V908".equals(Models.getModel())) {
            mParameters.setPreviewFrameRate(24);
        } else if (Models.isLaJiaoPepper()) {
            mParameters.setPreviewFrameRate(10);
        }
    }

    @Override
    protected void loadCameraPreferences() {
        // Builds the preference group from the panorama preferences XML and then applies the
        // picture-size and dynamic-focus rules.
        CameraSettings settings = new CameraSettings(mActivity,mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.panorama_preferences);
        initPreference(settings,mPreferenceGroup);
    }

    @Override
    protected int getSettingsPrefenceXml() {
        return R.xml.panorama_preferences_screen;
    }

    /**
     * Panorama reuses the video flash-mode key. A hidden flash list is shown, after closing the
     * top settings if they are open, and a visible one is hidden.
     */
    @Override
    protected void onClickSwitchFlashMode() {
    	ListPreference flashPref = mPreferenceGroup.findPreference(
                "pref_camera_video_flashmode_key");
        if (flashPref != null) {
        	if (mFlashListView.getVisibility() == View.GONE) {
				 if(mActivity.mArcTopSettings.isShown())
	            {
	            	mActivity.hideArcTopSettings(true);
	            }
                showFlashMenu(flashPref,"pref_camera_video_flashmode_key");
			} else {
				mFlashListView.setVisibility(View.GONE);
			}
        }
    }

    @Override
    protected void updateFlashUI() {
        if (mPreferenceGroup != null) {
            IconListPreference flashPref = (IconListPreference)mPreferenceGroup.findPreference(
                                   "pref_camera_video_flashmode_key");
            if (flashPref != null) {
                int id = flashPref.getIcon();
                // An icon id of -1 means the preference has no icon, and the flash button is left
                // unchanged.
                if (id != -1) {
                    mActivity.updateFlashIcon(id);
                }
            }
        }
    }

    @Override
    protected void updateParametersFlashMode() {
        // Applies the stored video flash mode, or the resource default when none is stored.
        String flashMode = mPreferences.getString("pref_camera_video_flashmode_key",
               mActivity.getString(R.string.pref_camera_video_flashmode_default));
        FlashMode.instance(mCameraId).set(mParameters, flashMode);
    }

    @Override
    public void onVisible(int visible) {
        super.onVisible(visible);
        // Since View.VISIBLE is 0 and View.GONE is 8, subtracting from 8 swaps them. Passing
        // VISIBLE hides the camera switcher controller, and passing GONE shows it.
        int scale = 8 - visible;
        mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(scale);
    }

    @Override
    public long getToken() {
        return super.getPreferenceGroupToken();
    }

    @Override
	public void onSensorChanged(final long sensorY, long sensorZ) {
		// Only orientation 0 drives the vertical indicator, and it updates only during capture.
		// The value is sensorY divided by 6, truncated, then negated; for example, sensorY 20
		// gives 3.33, then 3, then -3.
		if(mOrientation==0){
			Log.d("bug","y,z="+sensorY+","+sensorZ);
			mHandler.post(new Runnable(){
	       		public void run() {
	       		 if(mArrowView!=null && mPanoramaMode == PANORAMA_CAPTURE_MODE){
	       			 mArrowView.setVerticalProgress((int)(sensorY/6.0f)*-1);
	       		 }
	       		}
	       	});
		}
	}

    @Override
    public void angleChanged(int angle) {
    }

    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);
    }

    @Override
    protected boolean needUnlockAwAeWhenStartPreview() {
        return false;
    }

    /**
     * The flash button closes the top settings and setting list, records the button's horizontal
     * center and top on screen for placing the flash list, and toggles that list; without a flash
     * preference it falls back to the superclass. The switcher disables all buttons and changes to
     * MODULE_SELFPMK.
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.top_flash_button:
            isArcSetting = false;
            ListPreference  flashPref = mPreferenceGroup.findPreference(
                    "pref_camera_video_flashmode_key");
            if (flashPref != null) {
            	if (mFlashListView.getVisibility() == View.GONE) {
					 if(mActivity.mArcTopSettings.isShown())
	                    {
	                    	mActivity.hideArcTopSettings(true);
	                    }
					 if(mSettingListView!=null&&mSettingListView.getVisibility()==View.VISIBLE){
		            		mSettingListView.setVisibility(View.GONE);
		            	}
		        		int[] location = new int[2];
		        		view.getLocationOnScreen(location);
		        		flashListX = location[0]+view.getWidth()/2;
		        		flashListY = location[1];
                    	showFlashMenu(flashPref,"pref_camera_video_flashmode_key");
				} else {
					mFlashListView.setVisibility(View.GONE);
				}
            	
            	// to statistics number of setting flash in preview page
                StatApi.onEvent(mActivity, "capturepage_event", "light_capturepage_p");
            }else{
                super.onViewClick(view);
            }         
                break;
            case R.id.top_switcher_button:
                if (mActivity != null) {
                    disableAllButton();
                    mActivity.enabledTopIcon(false);
                    mActivity.changeModule(MODULE_SELFPMK);
                }
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

    @Override
    protected void enableAllButton() {
        super.enableAllButton();
        if (mShutterButton != null) {
            mShutterButton.setEnabled(true);
        }
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setEnabled(true);
        }
        if (mEffectButton != null) {
            mEffectButton.setEnabled(true);
        }
        if (mBtnSettingView != null) {
            mBtnSettingView.setEnabled(true);
        }

        if (mActivity.mSettingButton != null) {
            mActivity.mSettingButton.setEnabled(true);
        }

        if (mActivity.mSwitcherButton != null) {
            mActivity.mSwitcherButton.setEnabled(true);
        }
        if (mActivity.mHomePageButton != null) {
            mActivity.mHomePageButton.setEnabled(true);
        }
        if (isShowFlash() && mActivity.mFlashButton != null) {
            mActivity.mFlashButton.setEnabled(true);
        }

    }

    @Override
    protected void disableAllButton() {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(false);
        }
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setEnabled(false);

        }
        if (mEffectButton != null) {
            mEffectButton.setEnabled(false);
        }
        if (mBtnSettingView != null) {
            mBtnSettingView.setEnabled(false);
        }
        if (mActivity.mSettingButton != null) {
            mActivity.mSettingButton.setEnabled(false);
        }
        if (mActivity.mSwitcherButton != null) {
            mActivity.mSwitcherButton.setEnabled(false);
        }
        if (mActivity.mHomePageButton != null) {
            mActivity.mHomePageButton.setEnabled(false);
        }
        if (isShowFlash() && mActivity.mFlashButton != null) {
            mActivity.mFlashButton.setEnabled(false);
        }

    }

    @Override
    protected boolean processVolumeKeyEvent(int keyCode, KeyEvent event) {
        // Non-volume keys return false at once. Volume keys first close any open module menu, top
        // settings, flash list and setting list. The key is then consumed when there is no default
        // volume mode or the mode is none.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        if ((null != mActivity) && (mActivity.isShowModuleMenu())) {
            mActivity.hideModuleMenu();
        }
        if (mActivity != null && mActivity.isShowArcTopSettings()) {
            mActivity.hideArcTopSettings(true);
        }
        if (mActivity != null && mActivity.isShowFlashListView()) {
            mActivity.hideFlashListView();
        }
        if (mActivity !=null && mActivity.isShowSettingListView()) {
            mActivity.hideSettingListView();
        }
        String defaultKey = CameraSettings.probeDefaultVolumeMode();
        if (defaultKey == null) {
            return true;
        }
        String volumekey = mPreferences.getString("sf_pref_camera_volumekey_custom_key", defaultKey);
        if ("none".equals(volumekey)) {
            return true;
        }
        // An autofocus in progress is cancelled unless the volume key is set to snap or a delayed
        // or anti-vibration capture is active.
        if (mCameraState == FOCUSING && !mDelayCapture.isDelayCapturing()
                && !mAntiVibrating && !"snap".equals(volumekey)) {
            mFocusManager.cancelAutoFocus();
        }
        // In focus mode, up zooms in by one step and down zooms out by one step. This happens only
        // when idle, zoom is supported with a positive maximum, and no delayed or anti-vibration
        // capture is active; every other case is consumed without zooming.
        if ("focus".equals(volumekey)) {
            if (mGestures != null && mGestures.isEmptyZoom()) {
                return true;
            }
            if (mCameraState != IDLE) {
                return true;
            }
            if (!VideoCompatible.isICS() && mMediaRecorderRecording) {
                return true;
            }
            if (mParameters == null) {
                return false;
            } else {
                if (!Zoom.instance(mCameraId).isSupported(mParameters)) {
                    return true;
                }
                if (Zoom.instance(mCameraId).getMax(mParameters) <= 0) {
                    return true;
                }
            }
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && !mDelayCapture.isDelayCapturing() && !mAntiVibrating) {
                mZoomRenderer.onScaleBegin();
                mZoomRenderer.onScale(1);
                return true;
            }
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && !mDelayCapture.isDelayCapturing() && !mAntiVibrating) {
                mZoomRenderer.onScaleBegin();
                mZoomRenderer.onScale(-1);
                return true;
            }
            return true;
        } else if ("snap".equals(volumekey)){
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode){
                if (mDelayCapture.isDelayCapturing() || mAntiVibrating) {
                    return true;
                }
                if (mActivity.getPowerStatus()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

}
