/*
 * Drives the still-photo camera screen: it builds the shutter, thumbnail, picture-size and filter
 * controls, and turns shutter clicks and touches into single shots, delayed or anti-vibration
 * shots, or burst captures. Preview frames arrive through a buffered callback and go either to the
 * Magiclens filter or to the Burst helper, depending on the burst status and whether the effect
 * menu is showing. Worker callbacks post message codes to mNormalHandler, so burst status changes,
 * thumbnail updates and button re-enabling all run on the main thread. When the activity runs as
 * an image-capture intent, the shot is kept for review and then returned to the caller, either
 * directly or through a crop activity.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.OnScreenHint;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.TempFileProvider;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.QCamera;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class NormalModule extends BaseModule implements CameraModule,
        ShutterButton.OnShutterButtonListener, Magiclens.MagiclensCallback, CameraSensorManager.CameraSensorListener, View.OnTouchListener {

    private static final String TAG = "NormalModule";

    private static final String sTempCropFilename = "crop-temp";
    private static final String sTempLeMediaFilename = "LeMedia-temp";

    /**
     * Message code for mNormalHandler; onPauseAfterSuper and uninit remove it from the queue.
     */
    public static final int START_RECEIVE_PREVIEWDATA = 2;

    /**
     * Message codes sent to mNormalHandler so that gallery, mode menu, settings and picture-size
     * icon refreshes run on the main thread.
     */
    public static final int REFLUSH_GALLERY_VIEW = 10;
    public static final int REFLUSH_MODE_VIEW = 11;
    public static final int REFLUSH_SETTING_VIEW = 12;
    public static final int REMOVE_FLASH_VIEW = 9;
    public static final int REFLUSH_PICSIZE_ICON = 13;

    public static final int SEND_TIME_DEDALY = 400;

    /**
     * Burst message codes: arg1 carries the new status for BURST_CHANGE_STATUS and the progress
     * value for BURST_UPDATE_SEEKBAR; BURST_UPDATE_THUMBNAIL expects a Pair of Uri and Bitmap in
     * obj.
     */
    public static final int BURST_CHANGE_STATUS = 3;
    public static final int BURST_UPDATE_SEEKBAR = 4;
    public static final int BURST_UPDATE_THUMBNAIL = 5;

    /**
     * Posted when the shutter is pressed; onTouch removes it again if the finger lifts before it
     * fires, so a short tap never starts a burst.
     */
    public static final int BUTST_START_CAPTURE = 6;
    public static final int MAGICLENS_START_CAPTURE = 7;
    
    public static final int BURST_SAVE_FINISH = 8;

    /**
     * Static shader sources and parameters that setFullSizeParam writes into the camera parameters
     * while Magiclens is on; a null value is skipped, or replaced by "none" for the parameters
     * string.
     */
    public static String mMagiclensVetexShader = null;
    public static String mMagiclensFragmengShader = null;
    public static String mMagiclensParams = null;

    /**
     * Extra keys read from the calling intent by setupCaptureParams and written back into the crop
     * intent by doAttach.
     */
    private static final String CROP_CROP = "crop";
    private static final String CROP_OUTPUTX = "outputX";
    private static final String CROP_OUTPUTY = "outputY";
    private static final String CROP_ASPECTX = "aspectX";
    private static final String CROP_ASPECTY = "aspectY";
    private static final String CROP_RETURN_DATA = "return-data";

    private static final int REQUEST_CROP = 1000;

    private static final int MAX_FILTER_SIZE = 4096;

    /**
     * Height of the bottom bar, stored on each effect-menu toggle; it is static, so every module
     * instance shares the last value measured.
     */
    public static int BOTTOMHEIGHT = 0;

    protected Burst mBurst;
    /**
     * mBurstMode becomes true when a burst starts and mBurstFinished becomes false; the pair is
     * true/false only while frames are still being captured, which is what isBurstCapturing
     * reports.
     */
    protected boolean mBurstMode = false;
    protected boolean mBurstFinished = true;

    protected View mBottomBar;
    public RotateImageView mSwitchPicSize;

    protected MyRotateTextView mRemainingPicNumTextView;
    /**
     * Count shown in mRemainingPicNumTextView; updateRemainingPicNum recomputes it from storage or
     * decrements it by one per shot.
     */
    private int mRemainingPictureNum = 0;

    protected ImageView mCameraFrame;
    protected View mDoneView;
    protected View mRetakeView;
    protected View mReviewBar;
    protected ImageView mExposureIndicator;
    protected ImageView mFlashIndicator;
    protected ImageView mHdrIndicator;
    protected ImageView mSceneIndicator;

    /**
     * Crop request taken from the capture intent; a size or aspect value of 0 means absent, and
     * doAttach forwards only positive values.
     */
    private int mCropAspectX;
    private int mCropAspectY;
    private int mCropOutputX;
    private int mCropOutputY;
    private boolean mCropReturnData;
    private String mCropValue;
    private Uri mSaveUri;

    /**
     * True until the first preview has started; it pairs the shrink in initializeModuleControls
     * with the expand in postStartPreview on the K3 model.
     */
    protected boolean isKonKaFirstLaunch = true;
    private ViewStub mHelpGalleryTakeStub = null;
    private View mHelpGalleryTake = null;

    /**
     * Runs every burst, thumbnail and UI refresh on the main thread, so camera and worker code can
     * change views by sending a message code.
     */
    protected Handler mNormalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BURST_CHANGE_STATUS:
                if (mBurst != null) {
                    mBurst.changeStatusTo(msg.arg1);
                }
                break;
            case BURST_UPDATE_SEEKBAR:
                if (mBurst != null) {
                    mBurst.updateProgressViews(msg.arg1);
                }
                break;
            case BURST_UPDATE_THUMBNAIL: {
                // Turns the burst torch off before showing the newest burst picture as the
                // animated thumbnail.
                setFlashTorch(false);
                @SuppressWarnings("unchecked")
                Pair<Uri, Bitmap> args = (Pair<Uri, Bitmap>) msg.obj;
                mNeedThumbnailAnim = true;
                setLastPictureThumb(args.first, args.second);
                mThumbController.updateDisplayIfNeeded();
                break;
            }
            // Ignored while a delay countdown runs; otherwise it starts a burst only if Burst is
            // still in preview status, which makes a stale message after a capture harmless.
            case BUTST_START_CAPTURE:
                if (mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
                    break;
                }
                Log.d("Brout Text", "handler: " + (mBurst != null) + (mBurst != null && mBurst.mStatus == Burst.STATE_PREVIEW));
                if (mBurst != null && mBurst.mStatus == Burst.STATE_PREVIEW) {
                    if (mFocusManager != null) {
                        mFocusManager.clearFocusUI();
                    }
                    mBurstMode = true;
                    mBurstFinished = false;
                    mBurst.changeStatusTo(Burst.STATE_CAPTURE);
                    setFlashTorch(true);
                    // Queues a preview buffer so burst frames start arriving through
                    // onPreviewCallback.
                    addPreviewBuffer();
                    disableAllButtonWhenBurst();
                    StatApi.onEvent(getContext(), "modecapture_event", "burst_modelcapture_p");
                }
                break;
            case MAGICLENS_START_CAPTURE:
                captureMagic();
                break;
            // Sent once the burst frames are saved: it releases the shutter, restores the
            // controls, recounts the remaining pictures and clears burst mode.
            case BURST_SAVE_FINISH:
                mShutterButton.setPressed(false);
                enableAllButtonWhenBurst();
                updateRemainingPicNum(true);
                updateFlashBeforeCapture();
                Log.d("Brout Text", "save finish before: " + mBurstMode);
                if (mBurstMode) {
                    mBurstMode = false;
                }
                Log.d("Brout Text", "save finish after : " + mBurstMode);
                break;
            case REFLUSH_GALLERY_VIEW:
                viewLastPicture();
                break;
            case REFLUSH_MODE_VIEW:
                mActivity.OnClickShowModuleMenu();
                break;
            case REFLUSH_SETTING_VIEW:
                mActivity.showArcTopSettings();
                break;
            case REFLUSH_PICSIZE_ICON:
                // When the 16:9 option is hidden in AppConfig the size toggle is removed and
                // nothing else changes.
                if (!AppConfig.getInstance().getmIs16x9Visiable()) {
                    if (mSwitchPicSize != null) {
                        mSwitchPicSize.setVisibility(View.GONE);
                    }
                    break;
                }
                if (mPreferenceGroup != null) {
                    ListPreference pref = mPreferenceGroup.findPreference("pref_camera_picsize_key");
                    // A "4x3" value picks the middle-size icon with an opaque bottom bar; any
                    // other value picks the large icon, a translucent bar and a translucent top
                    // bar.
                    boolean is4x3 = pref.getValue().equals("4x3");
                    int resId = is4x3 ? R.drawable.ic_middle_picsize_selector : R.drawable.ic_large_picsize_selector;
                    if (is4x3) {
                        mBottomBar.setBackgroundResource(R.color.color_top_bottom_bg);
                    } else {
                        mBottomBar.setBackgroundResource(R.color.color_alpha_bottom_color_bg);
                    }
                    if (mActivity != null) {
                        mActivity.setTopBarBGAlpha(!is4x3);
                    }
                    if (mSwitchPicSize != null) {
                        mSwitchPicSize.setImageResource(resId);
                        mSwitchPicSize.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Who launched the capture intent, set by setupCaptureParams: -1 when there are no extras,
     * then 0 default, 1 "vissage", 2 crop, 3 "uphoto", 4 a file: save URI; handlePicData and
     * doAttach branch on it.
     */
    private int mCalledFrom = -1;
    protected GestureDetector mGestureDetector = null;

    NormalModule() {
        super(MODULE_NORMAL);
    }

    protected NormalModule(int id) {
        super(id);
    }

    @Override
    public String getName() {
        return "Normal";
    }

    /**
     * Creates Magiclens and its gesture detector only for modules other than the video interface,
     * ID photo and filter ones, so in those modules mMagiclens and mGestureDetector stay null and
     * every later use checks for that first.
     */
    @Override
    public void init(CameraActivity cameraActicity, ViewGroup root) {
        super.init(cameraActicity, root);
        if(getId() != MODULE_VIDEO_INTERFACE && getId() != MODULE_IDPHOTO && getId() != MODULE_FILTER){
	        mMagiclens = new Magiclens(cameraActicity,root,getId());
	        mMagiclens.setCallback(this);
	        
	        GestureDetector.OnGestureListener magiclensGestureListener = mMagiclens.getMagiclensGestureListener();
	        mGestureDetector = new GestureDetector(mActivity, magiclensGestureListener);
        }

        if (mSensorManager != null) {
            mSensorManager.setListener(this);
        }
        mBurst = new Burst(cameraActicity, this);
        
        // For the capture-intent entry, the intent extras are read now, before any picture can be
        // taken.
        if(mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            mIsImageCaptureIntent = true;
            setupCaptureParams();
        }
    }

    @Override
    protected void readAdvancedSettings() {
        super.readAdvancedSettings();
        updateSplitline();
    }

    /**
     * Re-shows the filter view after resume if Magiclens was left on, and re-enables the shutter.
     */
    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
        	mMagiclens.showFilterView(true);
        }
        if(mShutterButton != null) {
            mShutterButton.setEnabled(true);
        }
    }

    private static final String BURST_HINT_SHOWN_KEY = "show_burst_operation_hint";

    /**
     * show burst's operation hint.
     */
    protected void showBurstHintIfNeeded() {
        if(mActivity.moduleId == MODULE_CAMERA_INTERFACE){
            return;
        }
        long storage = mActivity.getStorageSpace();
        if (storage >= 0 && storage > 50000000L) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (pref.getBoolean(BURST_HINT_SHOWN_KEY, true)) {
                pref.edit().putBoolean(BURST_HINT_SHOWN_KEY, false).commit();

                String hint = getContext().getString(R.string.burst_operation_hint_message);
                if (mBurstHint == null) {
                    mBurstHint = OnScreenHint.makeText(mActivity, hint);
                } else {
                    mBurstHint.setText(hint);
                }
                // The hint appears after a 1000 ms delay; onUserInteraction cancels and nulls it,
                // so the runnable checks for null before showing.
                mNormalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBurstHint != null) mBurstHint.show();
                    }
                }, 1000);
            }
        }
    }

    private OnScreenHint mBurstHint = null;
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // When user interacts with camera, stop the burst's operation hint
        if (mBurstHint != null) {
            mBurstHint.cancel();
            mBurstHint = null;
        }
    }

    @Override
    protected boolean needDynamicFocus() {
        return true;
    }

    protected void onCloseEffectBtnView() {
    };

    /**
     * GPS data is added only while Magiclens exists and is enabled.
     */
    @Override
    protected boolean needAddGpsInfo() {
        return mMagiclens == null ? false : (mMagiclens.isMagiclenEnable() ? true : false);
    }

    /**
     * Reads the anti-vibration delay from preferences as seconds and stores milliseconds, for
     * example "1.5" gives 1500; "off" stores -1 and restores the normal shutter icon.
     */
    @Override
    protected void setAntiVibrate() {
        try {
            String defaultVibrate = mActivity.getString(R.string.pref_camera_antivibrate_default);
            String time = mPreferences.getString("sf_pref_camera_antivibrate_key", defaultVibrate);
            mShutterButton.clearAnimation();
            if (!"off".equals(time)) {
                mAntiVibrateTime = (int) (CommentUtils.parseFloatSafely(time, 0) * 1000);
                mShutterButton.setImageResource(R.drawable.btn_vibrate);
            } else{
                mAntiVibrateTime = -1;
                mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setBroutCaptureMode() {};

    /**
     * DPAD_CENTER and FOCUS are swallowed here; any other key goes to Magiclens first and only
     * reaches the base class if Magiclens does not handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
            
        default:
            if (mMagiclens != null && mMagiclens.onKeyDown(keyCode, event)) {
                    return true;
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
        	return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Half-press focus: it does nothing while paused, during a snapshot or stopped preview, with
     * delay capture, ZSL or anti-vibration on, or when a press arrives while a picture cannot be
     * taken; otherwise a press cancels the pending reset to continuous focus and starts autofocus,
     * and a release hands off to the focus manager.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (mPaused || collapseCameraControls() || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == PREVIEW_STOPPED || mDelayCapture.isEnableDelayCapture()
                || QCamera.instance().isZSLMode() || isAntiVibrateOn() || (pressed && !canTakePicture())) return;
        if (pressed){
            LogUtils.debug(TAG, "onShutterButtonFocus Down");
            mHandler.removeMessages(RESETTOCONTINUEFOCUS);
            mFocusManager.handleAutoFocus(3, true);
        } else {
            mFocusManager.onShutterUp();
        }
    }
    
    /**
     * Returns true when a shot may go ahead. With blink detection and a detected face, a blinking
     * eye blocks it. With smile detection, a detected face and status WAITING, the first click
     * moves to PROCESSING and returns false. A later click while PROCESSING shows a toast and
     * returns false. Any other case sets WAITING and returns true.
     */
    private boolean faceDectect(){
        if (mBlinkDetectionEnabled && mHasFaceDetected && mEyeBlinking) {
            return false;
        } else if (mSmileDetectionEnabled && mHasFaceDetected && mSmileCaptureStatus == SmileCaptureStatus.WAITING) {
            mSmileCaptureStatus = SmileCaptureStatus.PROCESSING;
            return false;
        } else {
            if (mSmileCaptureStatus == SmileCaptureStatus.PROCESSING) {
                String smileNoticeText = mActivity.getString(R.string.text_smile_snap_notice);
                Toast.makeText(mActivity, smileNoticeText, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                mSmileCaptureStatus = SmileCaptureStatus.WAITING;
                return true;
            }
        }
    }

    /**
     * The guards run in order: paused or collapsed controls, camera switching, stopped preview
     * (which only remembers the request in mSnapshotOnIdle), a 500 ms debounce before ICS,
     * storage, face rules and an active burst.
     */
    @Override
    public void onShutterButtonClick() {
        LogUtils.debug(TAG, "onShutterButtonClick:state:" + mCameraState + ":capture:" + mIsCapturing
            + ":preview:" + mIsStartPreviewDone);
        if (mPaused || collapseCameraControls())
            return;
        if (mCameraState == SWITCHING_CAMERA) {
            return;
        } else if (mCameraState == PREVIEW_STOPPED) {
            mSnapshotOnIdle = true;
            return;
        }
        if (!ApiHelper.AFTER_ICS && System.currentTimeMillis() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        if (!checkStorage()) return;
        if (!faceDectect()) {
            // Clearing the click time lets the next click pass the debounce right after the face
            // rules refused this one.
            mLastClickTime = 0;
            return;
        } 
        if (mBurstMode) {
            return;
        }
        if (isBroutModeOn) {
        }
        // With delay capture on, a click toggles the countdown: if the camera is busy or already
        // counting, the countdown is stopped and the state returns to IDLE; otherwise all buttons
        // except the shutter are disabled and the countdown starts.
        if (mDelayCapture.isEnableDelayCapture()) {
            if (isMagicMenuOn()) {
            	mMagiclens.setMagicMenuVisibility(View.GONE, true);
                hideEffectIconView();
            }
            onCloseEffectBtnView();
            RemoveEnableMessage();
            if (mCameraState == FOCUSING) mFocusManager.cancelAutoFocus();
            mFocusManager.clearFocusUI();
            if (!isCameraIdle() || mDelayCapture.isDelayCapturing()) {
                mDelayCapture.stopDelayCapture();
                if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                	mMagiclens.delayCaptureStop();
                }
                setCameraState(IDLE);
                return;
            } else {
                // Will begin delay takepicture, so disable all button.
                disableAllButton();
                mShutterButton.setEnabled(true);
                // Enable touch capture, so don't disable gestures.
                if (!isSnapOnTouch() && mGestures != null) {
                    mGestures.setEnabled(false);
                }
                if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                	mMagiclens.delayCaptureStart();
                }
                mDelayCapture.delayCaptureThread();
                return;
            }
        }
        if (isAntiVibrateOn()) {
            startVibrating();
        } else {
            // Snaps at once for a capture intent, or when the focus manager is not waiting to snap
            // after focusing and no snapshot is running; in any other case the shot is deferred
            // through mSnapshotOnIdle. mIsCapturing is set only when the Magiclens filter is off.
            if (mIsImageCaptureIntent || (!mFocusManager.isFocusingSnapOnFinish() && mCameraState != SNAPSHOT_IN_PROGRESS)) {
                if(mMagiclens == null || !mMagiclens.isMagiclenEnable()) {
                	mIsCapturing = true;
                }
                mSnapshotOnIdle = false;
                updateFlashBeforeCapture();
                mFocusManager.doSnap();
                LogUtils.debug(TAG, "onShutterButtonClick done");
            } else {
                mSnapshotOnIdle = true;
            }
        }
    }
    
    protected boolean isSnapFromCameraInteface() {
        return mActivity.moduleId == MODULE_CAMERA_INTERFACE?true:false;
    }

    /*
     * Starts and stops burst capture from the shutter button.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (v.getId()) {
        case R.id.shutter_button:
            isArcSetting = false;
            if (action == MotionEvent.ACTION_DOWN) {
            	setDynamicFocusOff();
                // A new press is ignored for burst purposes when a burst is active, image
                // processing is needed, the effect menu is open, storage fails or the capture
                // intent is active.
                if (mBurstMode) return false;
            	if(isNeedCaptureImageProcess()) {
            		return false;
            	}
            	if(isMagicMenuOn()) {
            		return false;
            	}
            	if(!checkStorage()) {
            		return false;
            	}
            	if (isSnapFromCameraInteface()) {
            	    return false;
            	}
                if (isBroutModeOn) {
                	mNormalHandler.sendEmptyMessageDelayed(BUTST_START_CAPTURE, 0);
                } else {
                    mNormalHandler.sendEmptyMessageDelayed(BUTST_START_CAPTURE, 2000);
                }
                return false;
            } else if(action == MotionEvent.ACTION_UP||action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP){
                if (mBurstMode && !mBurstFinished && mBurst != null) {
                    if (mBurst.mStatus == Burst.STATE_CAPTURE) {
                        mBurst.changeStatusTo(Burst.STATE_SAVE);
                        if(mShutterButton != null) {
                            mShutterButton.setEnabled(false);
                        }
                        mBurstFinished = true;
                    }
                } else if(!mBurstMode){
                    mNormalHandler.removeMessages(BUTST_START_CAPTURE);
                }
                setDynamicFocus();
            }
            break;
        }
        return false;
    }

    @Override
    public boolean capture() {
        // After at least two launches, and except in the SELFPMK module, a tutorial counter runs
        // from 0 up to 5; the overlay is shown when it reads 0 or 4, so twice in five captures,
        // and a thumbnail click sets it to 50 to stop it for good.
        if (mAppConfig.getPreferencesKey("UCamLaunchCount") >= 2 && getId() != MODULE_SELFPMK) {
            int count = AppConfig.getInstance().getPreferencesKey("need_show_help_gallery_take");
            if (count < 5) {
                if (count == 0 || count == 4) {
                    if (mHelpGalleryTakeStub == null) {
                        mHelpGalleryTakeStub = (ViewStub) mActivity.findViewById(R.id.help_gallery_main_take_stub);
                    }
                    if (mHelpGalleryTakeStub != null) {
                        mHelpGalleryTakeStub.setVisibility(View.VISIBLE);
                        if (mHelpGalleryTake == null) {
                            mHelpGalleryTake = mActivity.findViewById(R.id.help_gallery_main_take);
                        }
                        if (mHelpGalleryTake != null) {
                            mHelpGalleryTake.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    v.setVisibility(View.GONE);
                                    return true;
                                }
                            });
                        }
                    }
                }
                count = count + 1;
                AppConfig.getInstance().setPreferencesKey("need_show_help_gallery_take", count);
            }
        }
        // Delay and anti-vibration shots push the flash mode to the device first.
        if(mDelayCapture.isEnableDelayCapture() || isAntiVibrateOn()) {
            updateParametersFlashMode();
            mCameraDevice.setParameters(mParameters);
        }
		return super.capture();
    }

    /**
     * When image processing is needed, the picture size is taken from the entry of the 4x3/16:9
     * preference; otherwise the base picture size is applied before the base pre-capture steps
     * run.
     */
    @Override
    protected void preTakePicture() {
        if (isNeedCaptureImageProcess()) {
            String value = mPreferenceGroup.findPreference("pref_camera_picsize_key").getEntry();
            if(getId() == MODULE_ASD) {
                CameraSettings.initialFilterPictureSize(mParameters, value);
            } else {
                CameraSettings.initialFilterPictureSize(mParameters, value);
            }
        } else {
            super.setPictureSize();
        }
        super.preTakePicture();
    }

    @Override
    protected void postCapture(Uri mCurrentPhotoUri, String filePath,
                               int orientation, int width, int height) {
        super.postCapture(mCurrentPhotoUri, filePath, orientation, width, height);
    }

    /**
     * Returns true and triggers a snap only when an image namer exists and the Magiclens filter is
     * on; it is reached through MAGICLENS_START_CAPTURE.
     */
    private boolean captureMagic() {
      if(mImageNamer != null && mMagiclens != null && mMagiclens.isMagiclenEnable()) {
        mFocusManager.doSnap();
        return true;
      }else {
        return false;
      }
    }

    // Initialize the components on owner module
    @Override
    @SuppressLint("NewApi")
    protected void initializeModuleControls() {
    	// Inflates the module layout into the root view and wires every control to this module,
    	// which must happen before the views are used by onClick, onTouch or the rotation updates.
    	mActivity.setmNeedGestureDetector(false);
        LogUtils.debug(TAG, "initializeModuleControls");
        // Initialize the views for camera module
        mActivity.getLayoutInflater().inflate(R.layout.normal_module, mRootView);
        // Add face detect view for face detection
        mFaceView = (FaceView) mActivity.findViewById(R.id.face_view);
        // Initialize frame layout and preview surface view
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        
        // On the K3 model's first launch the surface is shrunk here and expanded again in
        // postStartPreview.
        if (isKonKaFirstLaunch && "K3".equals(Models.getModel())) {
            mPreviewSurfaceView.shrink();
        }
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);

        mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);
        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnTouchListener(this);
        
        mSwitchPicSize = (RotateImageView) mRootView.findViewById(R.id.switch_picsize_button);
        mSwitchPicSize.setOnClickListener(this);
        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mEffectButton = (RotateImageView) mRootView.findViewById(R.id.effect_button);
        mEffectButton.setOnClickListener(this);
        
        mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        mThumbController = new ThumbnailController(mActivity.getResources(),
                mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController
                .setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));
        mDelayTimeLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_delaytime_root);
        mDelayTimerView = (MyRotateTextView) mActivity.findViewById(R.id.delay_time);
        mRemainingPicNumTextView = (MyRotateTextView) mRootView
                .findViewById(R.id.remain_picture_number);
        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        // For the capture-intent entry it adds the review frame and retake/done buttons, and
        // disables and dims the thumbnail (alpha 0.3, API 11 and later) because the gallery cannot
        // be opened from there.
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
        	mActivity.setmNeedGestureDetector(false);
            ViewStub ucamInterface = (ViewStub) mActivity.findViewById(R.id.ucam_interface_stub);
            if(ucamInterface != null){
                mCameraFrame = (ImageView) ucamInterface.inflate();    
            } else {
                mCameraFrame = (ImageView) mActivity.findViewById(R.id.ucam_interface_review);
            }
            // add review buttons
            mActivity.getLayoutInflater().inflate(R.layout.review_controls, mRootView);
            mRetakeView = mRootView.findViewById(R.id.review_retake_button);
            mRetakeView.setOnClickListener(this);
            mDoneView = mRootView.findViewById(R.id.review_save_button);
            mDoneView.setOnClickListener(this);
            mReviewBar = mRootView.findViewById(R.id.review_bar);
            
            mThumbnailView.setEnabled(false);
            mThumbnailViewSub.setEnabled(false);
            mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);
            if (Build.VERSION.SDK_INT >= 11) {
                mThumbnailView.setAlpha(0.3f);
                mThumbnailViewSub.setAlpha(0.3f);
                mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
            }
        }
    }

    /**
     * Besides the base rotation, it rotates the countdown text, the remaining-count text and the
     * picture-size toggle to the new orientation.
     */
    @Override
    protected void updateRotationUI(int up){
      super.updateRotationUI(up);
      if(null != mDelayTimerView) {
    	  mDelayTimerView.setOrientation(up);
      }
      if(null != mRemainingPicNumTextView) {
    	  mRemainingPicNumTextView.setOrientation(up);
      }
      if(null != mSwitchPicSize) {
    	  mSwitchPicSize.setOrientation(up, true);
      }
    }  
 
    /**
     * Top icons are not refreshed during a countdown, so the countdown state stays visible.
     */
    @Override
    protected void updateTopSettingsIcon() {
        if (mDelayCapture == null || !mDelayCapture.isDelayCapturing()) {
            super.updateTopSettingsIcon();
        }
    }

    /**
     * Skipped for the capture intent, non-QRD builds and while Magiclens is on. After a shot
     * (isInitial false) with a positive count it subtracts one, for example 120 becomes 119;
     * otherwise it recomputes from the second value of calculateSDSize and gives up if that array
     * is null or shorter than two.
     */
    @Override
    protected void updateRemainingPicNum(boolean isInitial) {
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) return;
        if (!com.ixvovo.ucam.variant.Build.isQrd()) return;
        if ((mMagiclens != null && mMagiclens.isMagiclenEnable())) return;

        long[] sdSpace = null;
        if (!isInitial && mRemainingPictureNum > 0) {
            mRemainingPictureNum -= 1;
        } else {
            sdSpace = CommentUtils.calculateSDSize(mActivity);
            if (sdSpace == null || 2 > sdSpace.length) {
                return;
            }
            mRemainingPictureNum = StorageUtils.calculatePicturesRemaining(mActivity,
                    sdSpace[1], mPreferences);
        }
        if (mRemainingPicNumTextView != null) {
            mRemainingPicNumTextView.setVisibility(View.VISIBLE);
            mRemainingPicNumTextView.setText(String.valueOf(mRemainingPictureNum));
        }
    }

    /**
     * Refreshes the size icon, except in the food module, then removes preferences the current
     * camera or mode cannot support.
     */
    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
    	if(getId() != MODULE_FOOD){
    		mNormalHandler.sendEmptyMessage(REFLUSH_PICSIZE_ICON);
    	}
    	
        // While the effect menu is open, full-size builds drop ZSL and HDR; other builds drop
        // picture size and limit the flash list to the modes the device reports.
        if(isMagicMenuOn()) { // If open magic menu, don't support presettings.
            if(com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()){
                CameraSettings.removePreference(group, "pref_qcamera_zsl_key");
                CameraSettings.removePreference(group, "pref_qcamera_hdr_key");
            }else {
                CameraSettings.removePreference(group, "pref_camera_picturesize_key");
                List<String> supportedFlash = FlashMode.instance(mCameraId).getSupported(mParameters);
                ListPreference pref = (ListPreference)group.findPreference("pref_camera_flashmode_key");
                if(pref != null && supportedFlash != null) {
                    pref.filterUnsupported(supportedFlash);
                }
            }
        }

        if("ISW12HT".equals(Models.getModel()) && mCameraId == Const.CAMERA_FRONT){
                CameraSettings.removePreference(group, "pref_camera_focusmode_key");
        }
        if(!FocusMode.canFocusFrontCamera() && mCameraId == Const.CAMERA_FRONT){
            CameraSettings.removePreference(group, "pref_camera_touchafaec_key");
            CameraSettings.removePreference(group, "sf_pref_camera_dynamicfocus_key");
        }

        // Face detection needs API support and the back camera; smile and blink detection also
        // need QCamera face-detect support.
        if(!ApiHelper.HAS_FACE_DETECTION || mCameraId == Const.CAMERA_FRONT){
            CameraSettings.removePreference(group, "sf_pref_camera_face_detect_key");
        }
        if (!QCamera.instance().isSupportFaceDetect() || mCameraId == Const.CAMERA_FRONT) {
            CameraSettings.removePreference(group, "sf_pref_face_detect_smile");
            CameraSettings.removePreference(group, "sf_pref_face_detect_blink");
        }
    }

    /**
     * Registers the module's overlay views with the gesture handler so touches on them are handled
     * by those views rather than as preview taps; the menu category strip is added only in the
     * normal module or the capture intent.
     */
    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
	
        super.addTouchReceivers(gestures);
        gestures.addTouchReceiver(mRootView.findViewById(R.id.switch_picsize_button));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.magiclens_show_original_preview));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.hs_magiclens_cate));
        if(getId() == MODULE_NORMAL || mActivity.moduleId == MODULE_CAMERA_INTERFACE){
        	gestures.addTouchReceiver(mRootView.findViewById(R.id.hs_magiclens_menu_cate));
        }
        gestures.addTouchReceiver(mRootView.findViewById(R.id.camera_filter_single_color));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.scenery_review));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.camera_filter_touch_view));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.show_magiclens_layout));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.magiclens_category));
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            gestures.addTouchReceiver(mReviewBar);
            gestures.addTouchReceiver(mCameraFrame);
        }
    }

    /**
     * Returning false while the effect menu is open leaves the tap to the menu instead of treating
     * it as consumed.
     */
    @Override
    public boolean onSingleTapUp(View view, int x, int y) {
    	touchOperationTapUp(view,x,y);
        return !isMagicMenuOn();
    }
    
    @Override
    protected void onBeforeSwitchCamera() {
    	if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
          mMagiclens.showFilterView(false);
        }
    };
    @Override
    protected void onSwitchCameraDone(int cameraId) {
        MagiclensUIResource.getInstance().onSwitchCamera(isFrontCamera());
    	if(mMagiclens != null) {
          mMagiclens.onSwitchCamera(cameraId);
        }
    };

    /**
     * Once the camera is open, Magiclens gets the camera id and preview size before it is shown.
     * In the normal module the effect button handler is posted, so its toggle runs after this
     * setup finishes.
     */
    @Override
    protected void initializeAfterCameraOpen() {
    	super.initializeAfterCameraOpen();
    	if(mMagiclens != null) {
          mMagiclens.setCameraId(mCameraId);
          setMagiclensPreviewSize();
          if(mMagiclens.isMagiclenEnable()) {
            mMagiclens.showFilterView(true);
          }
          mMagiclens.afterCameraOpen();
        }
        mActivity.initArcTopSettings();
    	if(getId() == MODULE_NORMAL){
        	mNormalHandler.post(new Runnable() {
				@Override
				public void run() {
					onEffectButtonClick();
				}
			});
        }
    }
    
    /**
     * Overrides the computed preview size with fixed values on two listed models: 576x432 for
     * msm8x30 and 640x480 for the front camera of F_05D.
     */
    @Override
    protected void setPreviewSize() {
    	super.setPreviewSize();
    	if("msm8x30".equals(Models.getModel()) && mParameters != null){
    		mParameters.setPreviewSize(576, 432);
    	}
      if("F_05D".equals(Models.getModel()) && mParameters != null && mCameraId == Const.CAMERA_FRONT){
        mParameters.setPreviewSize(640, 480);
      }
    }
    
    /**
     * Reads the preview size the device now reports; when none is available it asks the camera
     * device for a size matching mPreviewWidth x mPreviewHeight. Errors are logged and ignored.
     */
    protected void setMagiclensPreviewSize(){
    	Magiclens magiclens = mMagiclens;
        try {
          if(magiclens != null) {
            mParameters = mCameraDevice.getParameters();
            Camera.Size size = mParameters == null ? null :mParameters.getPreviewSize();
            if(size == null){
              size = mCameraDevice.getSize(mPreviewWidth, mPreviewHeight);
            }
            mMagiclens.setPreviewSize(size);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * Only for Models.isInhon devices: it reallocates the frame buffers, restarts the preview and
     * re-registers the buffered callback before queueing a buffer.
     */
    protected void restartPreView() {
        if (Models.isInhon()) {
            newDataBuffer();
            if (mCameraDevice != null) {
                mCameraDevice.stopPreview();
            }
            if (null != mCameraDevice) {
                mCameraDevice.startPreviewAsync();
            }
            if (null != mCameraDevice) {
                mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
            }
            addPreviewBuffer();
        }
    }

    /**
     * Clicks within 500 ms of the last click are dropped, and the time shared with
     * onShutterButtonClick is updated.
     */
    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        switch (view.getId()) {

            case R.id.review_thumbnail_layout:
            case R.id.review_thumbnail_substitute:
            	StatApi.CY_onEvent(mActivity, "Btn_album");
            	// Opening the gallery sets the tutorial counter to 50, past the limit of 5 checked
            	// in capture, so the overlay never shows again.
            	AppConfig.getInstance().setPreferencesKey("need_show_help_gallery_take", 50);
                if (mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
                    isArcSetting = false;
                    if (isMagicMenuOn()&& getId() == MODULE_NORMAL) {
                        hideEffectFilterView();
                    }
                    hideTopBarView();
                    viewLastPicture();
                }
                break;
            case R.id.effect_button:
            	onEffectButtonClick();
                break;

            case R.id.top_setting_button:
                StatApi.onEvent(mActivity, "capturepage_event", "parameter_capturepage_p");
                if (isMagicMenuOn() && getId() == MODULE_NORMAL) {
                    hideEffectFilterView();
                }
                hideTopBarView();
                // Opens the top settings through the handler only when they are not flagged and
                // not already showing; otherwise it clears the flag, so a second tap simply
                // closes.
                if(!isArcSetting && !mActivity.mArcTopSettings.isShown()){
                    mNormalHandler.sendEmptyMessage(REFLUSH_SETTING_VIEW);
                    isArcSetting = true;
                }else {
                    isArcSetting=false;
                }
                break;

            case R.id.switch_picsize_button:
                ListPreference pref = mPreferenceGroup.findPreference("pref_camera_picsize_key");
                // Cycles the picture-size preference: (index + 1) % size, so with two entries
                // index 1 wraps to 0.
                pref.setValueIndex((pref.getValueIndex() + 1) % pref.size());

                boolean is16x9 = pref.getValue().equals("4x3") ? true : false;
                if (mActivity != null) {
                    mActivity.setPczSwitchAlter(!is16x9);
                }
                // The filter and GAOXIAO modules reload the whole camera activity for the new size
                // instead of updating parameters in place.
                if (getId() == MODULE_FILTER || getId() == MODULE_GAOXIAO) {
                    mHandler.sendEmptyMessage(RESUME_CAMERAACT);
                    return;
                }
                if (isMagicMenuOn() && getId() == MODULE_NORMAL) {
                    hideEffectFilterView();
                }
                mActivity.enabledTopIcon(false);
                loadCameraPreferences();
                setCameraParametersWhenIdle(4);
                updateTopSettingsIcon();
                break;
            case R.id.review_retake_button:
            	doRetake();
                break;
            case R.id.review_save_button:
            	doAttach();
                break;
        }
    }

    /**
     * Toggles the effect menu. Opening shows the effect view, restarts the preview on the devices
     * that need it, hides the remaining count and routes focus touches to the filter touch view.
     * Closing restores the icon. Either way preferences and parameters are reloaded and the menu
     * rectangles are prepared.
     */
    protected void onEffectButtonClick() {
        isArcSetting = false;
        if(mBottomBar != null) {
        	BOTTOMHEIGHT = mBottomBar.getHeight();
        }
        if (!isMagicMenuOn()) {
            mMagiclens.showEffectView(true);
            mMagiclens.setMagicMenuVisibility(View.VISIBLE, true);
            mEffectButton.setImageResource(R.drawable.ic_control_lvjing_pressed);
            restartPreView();
            if(null != mRemainingPicNumTextView) {
            	mRemainingPicNumTextView.setVisibility(View.GONE);
            }
            if (mGestures != null) {
                mGestures.setForceFocusView(mRootView
                        .findViewById(R.id.camera_filter_touch_view));
            }
            StatApi.onEvent(mActivity, "capturepage_event", "filter_capturepage_p");
            StatApi.CY_onEvent(mActivity, "Btn_lvjing_on");
            StatApi.CY_onEvent(mActivity, "Btn_lvjing");
        } else {
        	mMagiclens.setMagicMenuVisibility(View.GONE, true);
            hideEffectIconView();
        }
        mActivity.enabledTopIcon(false);
        loadCameraPreferences();
        setCameraParametersWhenIdle(4);
        updateTopSettingsIcon();
        initMangiclensRect();
        hideTopBarView();
    }
    
    /**
     * Closes the effect menu with the same reload steps as onEffectButtonClick and returns true;
     * returns false and changes nothing when the menu is not visible.
     */
    @Override
    public boolean hideEffectFilterView() {
        if(mMagiclens != null && mMagiclens.isMagicMenuVisible()) {
        	if(mBottomBar != null) {
        		BOTTOMHEIGHT = mBottomBar.getHeight();
        	}
        	mMagiclens.setMagicMenuVisibility(View.GONE, true);
            hideEffectIconView();
            mActivity.enabledTopIcon(false);
            loadCameraPreferences();
            setCameraParametersWhenIdle(4);
            updateTopSettingsIcon();
            initMangiclensRect();
            hideTopBarView();
            return true;
        } 
        return false;
    }

    /**
     * Restores the idle effect icon, shows and recounts the remaining pictures and gives focus
     * touches back to the preview.
     */
    protected void hideEffectIconView() {
        mEffectButton.setImageResource(R.drawable.ic_control_lvjing_select);
        mRemainingPicNumTextView.setVisibility(View.VISIBLE);
        updateRemainingPicNum(true);
        mGestures.setForceFocusView(null);
        isArcSetting = false;
    }
    
    /**
     * Each rectangle is built once, on first call, from a layout listener that removes itself
     * after the first layout. The menu rectangle takes its top-left from the menu view and its
     * bottom-right from the category view, which onFlipTouchEvent then tests.
     */
    protected void initMangiclensRect() {
    	if(mMagicOriginalPreviewRect == null) {
    		mMagicOriginalPreviewRect = new Rect();
    		final View originalPreivew = mMagiclens.getOriginalPreviewView();
    		originalPreivew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    			@Override
    			public void onGlobalLayout() {
    				originalPreivew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    				int[]loc = new int[2];
    				originalPreivew.getLocationInWindow(loc);
    				mMagicOriginalPreviewRect.set(loc[0], loc[1], loc[0] + originalPreivew.getWidth(), loc[1] + 
    						originalPreivew.getHeight());
    			}
			});
    	}
    	if(mMagicMenuViewRect == null) {
    		mMagicMenuViewRect = new Rect();
    		final View menuView = mMagiclens.getMenuView();
    		final View cateView = mMagiclens.getCateView();
    		if(menuView != null) {
    			menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    				@Override
    				public void onGlobalLayout() {
    					menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    					int[]loc = new int[2];
    					menuView.getLocationInWindow(loc);
    					mMagicMenuViewRect.left = loc[0];
    					mMagicMenuViewRect.top = loc[1];
    				}
    			});
    		}
    		if(cateView != null) {
    			cateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    				@Override
    				public void onGlobalLayout() {
    					cateView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    					int[]loc = new int[2];
    					cateView.getLocationInWindow(loc);
    					mMagicMenuViewRect.right = loc[0] + cateView.getWidth();
    					mMagicMenuViewRect.bottom = loc[1] + cateView.getHeight();
    				}
    			});
    		}
    	}
    }

	/**
	 * After the base preview starts, it sets up the buffered frame callback and passes the actual
	 * preview size to Magiclens.
	 */
	@Override
	protected void startPreview() {
	  super.startPreview();
	  preparePreviewCallback();
	  setMagiclensPreviewSize();
	}
	
	/**
	 * Finishes the K3 first-launch shrink/expand pair and clears the flag so it happens only once.
	 */
	@Override
	protected void postStartPreview() {
		super.postStartPreview();
        if (isKonKaFirstLaunch && "K3".equals(Models.getModel())) {
            mPreviewSurfaceView.expand();
            isKonKaFirstLaunch = false;
        }
		if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
        	mMagiclens.showFilterView(true);
        }
	}
	
	/**
	 * Allocates buffers, queues one and registers the buffered callback. It then posts burst
	 * statuses 0 and 1 in that order, which the handler applies in sequence, before marking the
	 * preview as started.
	 */
	@Override
	protected void preparePreviewCallback() {
		newDataBuffer();
		addPreviewBuffer();
		if(mCameraDevice != null) {
			mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
		}
		if (mBurst != null) {
            mNormalHandler.obtainMessage(BURST_CHANGE_STATUS, 0, 0,
                                         null).sendToTarget();
            mNormalHandler.obtainMessage(BURST_CHANGE_STATUS, 1, 0,
                                         null).sendToTarget();
        }
        mIsStartPreviewDone = true;
	}
	
	/**
	 * On full-size builds the device's extension mode follows the Magiclens state, "magic-lens" or
	 * "none".
	 */
	@Override
	protected void updateCameraParametersPreference() {
		super.updateCameraParametersPreference();
        if (com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()) {
            if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
              mParameters.set("qc-ext-mode", "magic-lens");
            } else {
              mParameters.set("qc-ext-mode", "none");
            }
        }
	}
	
	@Override
	protected void setFullSizeParam() {
	    if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
	        if (null != mMagiclensVetexShader) {
	            mParameters.set("vertex-shader", mMagiclensVetexShader);
	        }
	        if (null != mMagiclensFragmengShader) {
	            mParameters.set("fragment-shader", mMagiclensFragmengShader);
	        }
	        if (null != mMagiclensParams) {
	            mParameters.set("ext-mode-param", mMagiclensParams);
	        } else {
	            mParameters.set("ext-mode-param", "none");
	        }
	    } else {
	        mParameters.set("vertex-shader", "none");
	        mParameters.set("fragment-shader", "none");
	    }

	}
	
	/**
	 * With setPreviewCallbackWithBuffer each frame uses up a queued buffer, so every path that
	 * keeps frames coming calls addPreviewBuffer. Magiclens gets frames only while IDLE or
	 * FOCUSING. In burst capture status frames go to Magiclens when the menu is open, otherwise to
	 * Burst; in save status Magiclens capture is switched off.
	 */
	@Override
	protected void onPreviewCallback(byte[] data) {
	  if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
	    if(mCameraState == IDLE || mCameraState == FOCUSING) {
	      mMagiclens.setPreviewData(data, mBitPerPixels); 
	    }
        addPreviewBuffer();
	  }
	  
	  if (mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
        if (isMagicMenuOn()) {
          mMagiclens.capture(Magiclens.CaptureMode.BURST);
        } else {
          mBurst.burstModeProcess(data);
          addPreviewBuffer();
        }
      } else if (mBurst != null && mBurst.mStatus == Burst.STATE_SAVE) {
        if (isMagicMenuOn()) {
          mMagiclens.capture(Magiclens.CaptureMode.OFF);
        }
      }
	}
	
	@Override
	public void addBuffer(boolean isInterval) {
	  addPreviewBuffer();
	}
	
	/**
	 * After saving, an anti-vibration shot restores the waiting icon, and the capture intent moves
	 * on to review or hand-off with the kept data.
	 */
	@Override
	protected void savePicture(byte[] data) {
		super.savePicture(data);
		if(mShutterButton != null && isAntiVibrateOn()){
      mAntiVibrating = false;
      mShutterButton.setImageResource(R.drawable.btn_vibrate);
    }
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE && mCameraInterFaceData != null) {
      handlePicData(mCameraInterFaceData);
    }
	}

  /**
   * Does nothing while paused. A "vissage" caller (mCalledFrom 1) gets the picture sent to the
   * messaging app; the M9 model returns it at once; every other case shows the review screen.
   */
  protected void handlePicData(byte [] data) {
      if(null != mFlashView)
        mFlashView.setVisibility(View.GONE);
      if (mPaused) {
        return;
      }

      if (1 == mCalledFrom) {
        doStartMmsActivity(data);
      } else {
        if(Models.getModel().equals("M9")){
              doAttach();
        }else{
          showPostCaptureAlert();
        }
      }
  }

	/**
	 * Receives the finished filtered bitmap. In burst capture status the bytes feed the burst; in
	 * preview status, or with no Burst, they are rotated when the orientation is above 0 and
	 * saved. The bitmap is always recycled and the torch turned off.
	 */
	@Override
	public void captureComplete(Bitmap bitmap, int width, int height) {
		if(null != mFlashView)
  	 	mFlashView.setVisibility(View.GONE);
  	 if(bitmap != null && !bitmap.isRecycled()) {
        byte[] data = CommentUtils.transformBitmapToBuffer(bitmap);
        if(mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
         mBurst.burstModeProcess(data);
        } else if(mBurst == null || (mBurst != null && mBurst.mStatus == Burst.STATE_PREVIEW )) {
        	int orientation = mOrientation;
        	if ("OPSSON_IVO6600".equals(Models.getModel())){
        	    // On OPSSON_IVO6600 the orientation is turned by 180 degrees, for example 90
        	    // becomes 270 and 270 becomes 90.
        	    orientation = (orientation + 180) % 360;
            }
            if(orientation > 0) {
              data = ImageProcessJni.SetJpegOrientation(data, orientation);
            }
            savePicture(data);
            // A shot that ended a countdown also stops the countdown and returns the state to
            // IDLE.
            if(mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
                mDelayCapture.stopDelayCapture();
                if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                	mMagiclens.delayCaptureStop();
                }
                setCameraState(IDLE);
            }
        }
        bitmap.recycle();
        setFlashTorch(false);
   	 }
	}
	
	/**
	 * Dynamic focus is off while the effect menu shows and on again when it hides.
	 */
	@Override
	public void effectMenuVisibleChanged(boolean isShown) {
        mActivity.setMagiclensSettingMenuState(isShown);
		if (isShown) {
			setDynamicFocusOff();
		} else {
			setDynamicFocus();
		}
	}
	
    /**
     * Returns true to consume back: while the save progress is visible it consumes without change,
     * otherwise it returns Burst to preview status. The capture intent and a burst already in
     * preview status return false.
     */
    protected boolean burstOnBackPressed() {
		if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
			return false;
		}
		if (mBurst.mStatus == Burst.STATE_PREVIEW) {
			return false;
		}
		if (mBurst.isProgressVisible()) {
			return true;
		}
		mBurst.changeStatusTo(Burst.STATE_PREVIEW);
		return true;
	}
    
	/**
	 * On the capture intent with a picture under review, back means retake; next a running burst
	 * may consume it; only then does the base handling run.
	 */
	@Override
	public boolean onBackPressed() {
		if (mActivity.moduleId == MODULE_CAMERA_INTERFACE && 
				mCameraInterFaceData != null) {
			doRetake();
			return true;
		}
		if(burstOnBackPressed()) {
			return true;
		}
		
		return super.onBackPressed();
	}

    /**
     * Stops any countdown, returns Burst to preview status, drops burst mode and sensors, and
     * hides the filter view before the base pause. Outside capture intents the thumbnail is saved
     * to "last_image_thumb" in the files directory.
     */
    @Override
    public void onPauseAfterSuper() {
    	if (mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
			mDelayCapture.stopDelayCapture();
		}
		if (mBurst.mStatus!= Burst.STATE_PREVIEW) {
		    mBurst.changeStatusTo(Burst.STATE_PREVIEW);
		}
        if (mBurstMode) mBurstMode = false;
        mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
        mNormalHandler.removeMessages(START_RECEIVE_PREVIEWDATA);
        
        if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
        	mMagiclens.showFilterView(false);
        }
        if(isFrontCamera()){
          MagiclensUIResource.getInstance().onSwitchCamera(false);
        }
        if(!mIsImageCaptureIntent && mThumbController != null) {
		  mThumbController.storeData(new File(
				  mActivity.getFilesDir(), "last_image_thumb"));
	    }
        super.onPauseAfterSuper();
    }

	/**
	 * Resets the same countdown and burst state as pause, then turns Magiclens off and releases
	 * it.
	 */
	@Override
	public void uninit() {
		super.uninit();
		if (mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
			mDelayCapture.stopDelayCapture();
		}
		if (mBurst.mStatus != Burst.STATE_PREVIEW) {
		    mBurst.changeStatusTo(Burst.STATE_PREVIEW);
		}
		if (mBurstMode) mBurstMode = false;
		mNormalHandler.removeMessages(START_RECEIVE_PREVIEWDATA);

        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
	    	mMagiclens.toggleEnable(false);
	    }
        if(mMagiclens != null) {
          mMagiclens.unInit();
        }
	}

    /**
     * Drops Burst and the native burst listener and releases Magiclens before the base teardown;
     * the capture-intent picture data is cleared last.
     */
    @Override
    public void onDestroy() {
        if (mBurst != null) mBurst = null;
        ImageProcessJni.setBurstListener(null);
        if(mMagiclens != null) {
          mMagiclens.unInit();
        }
        mMagiclens = null;
        super.onDestroy();
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            mCameraInterFaceData = null;
        }
    }

    /**
     * While a countdown runs with the filter off, the buttons stay disabled. The shutter is
     * enabled only when getPowerStatus is false, and the flash button only when flash is shown.
     */
    @Override
    protected void enableAllButton() {
        if (mMagiclens != null && !mMagiclens.isMagiclenEnable() && mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
        	return;
        }
        super.enableAllButton();
        if (!mActivity.getPowerStatus())mShutterButton.setEnabled(true);
        if(mThumbnailViewSub != null) {
        	mThumbnailViewSub.setEnabled(true);
        }
        if(mEffectButton != null) {
        	mEffectButton.setEnabled(true);
        }
        if (mSwitchPicSize != null) {
            mSwitchPicSize.setEnabled(true);
        }
        if(mBtnSettingView != null) {
            mBtnSettingView.setEnabled(true);
        }
        if(mActivity.mSettingButton != null) mActivity.mSettingButton.setEnabled(true);
        if(mActivity.mSwitcherButton != null) mActivity.mSwitcherButton.setEnabled(true);
        if(mActivity.mHomePageButton != null) {
            mActivity.mHomePageButton.setEnabled(true);
        }
        if (isShowFlash() && mActivity.mFlashButton != null) {
            mActivity.mFlashButton.setEnabled(true);
        }
    }

    /**
     * True only between the burst start and the finger lift that moves Burst to save status.
     */
    @Override
    protected boolean isBurstCapturing() {
        return mBurstMode && !mBurstFinished;
    }

    /**
     * Restores the controls that disableAllButtonWhenBurst turned off; the shutter again depends
     * on getPowerStatus.
     */
    private void enableAllButtonWhenBurst() {
        if(mBtnSettingView != null) {
            mBtnSettingView.setEnabled(true);
        }
        if (mSwitchPicSize != null) {
            mSwitchPicSize.setEnabled(true);
        }
        mThumbnailViewSub.setEnabled(true);
        mEffectButton.setEnabled(true);
        mActivity.showTopSettingsIcon();
        mRemainingPicNumTextView.setVisibility(View.VISIBLE);
        if (!mActivity.getPowerStatus()) mShutterButton.setEnabled(true);
    }

    /**
     * Unlike disableAllButton it leaves the shutter enabled, since the finger is still holding it
     * during the burst.
     */
    private void disableAllButtonWhenBurst() {
        if(mBtnSettingView != null) {
            mBtnSettingView.setEnabled(false);
        }
        if (mSwitchPicSize != null) {
            mSwitchPicSize.setEnabled(false);
        }
        mThumbnailViewSub.setEnabled(false);
        mEffectButton.setEnabled(false);
        mActivity.hideTopSettingsIcon();
        mRemainingPicNumTextView.setVisibility(View.GONE);
    }

    @Override
    protected void disableAllButton() {
    	if(mShutterButton != null) mShutterButton.setEnabled(false);
        if(mThumbnailViewSub != null) {
        	mThumbnailViewSub.setEnabled(false);
        }
        if(mEffectButton != null) {
        	mEffectButton.setEnabled(false);
        }
        if (mSwitchPicSize != null) {
            mSwitchPicSize.setEnabled(false);
        }
        if(mBtnSettingView != null) {
            mBtnSettingView.setEnabled(false);
        }
        if(mActivity.mSettingButton != null) mActivity.mSettingButton.setEnabled(false);
        if(mActivity.mSwitcherButton != null) mActivity.mSwitcherButton.setEnabled(false);
        if(mActivity.mHomePageButton != null) {
            mActivity.mHomePageButton.setEnabled(false);
        }
        if (isShowFlash() && mActivity.mFlashButton != null) {
            mActivity.mFlashButton.setEnabled(false);
        }
    }

    @Override
    protected void getQuickCaptureSettings() {
        super.getQuickCaptureSettings();
    }
    
    /**
     * Runs autofocus first. With the filter on it lights the torch, posts the Magiclens capture
     * 200 ms later and ends the countdown display; otherwise it snaps at once. Either way the
     * controls and top icons come back.
     */
    private void focusAndCapture(){
        mFocusManager.handleAutoFocus(3, true);
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            setFlashTorch(true);
            mNormalHandler.sendEmptyMessageDelayed(NormalModule.MAGICLENS_START_CAPTURE, 200);
            mMagiclens.delayCaptureStop();
        } else {
            mFocusManager.doSnap();
        }
        enableAllButton();
        mActivity.showTopSettingsIcon();
    }

    @Override
    protected void delayCaptureDoSnapImpl() {
        focusAndCapture();
    }

    /**
     * Fires the delayed shot once the sensor reports a non-zero value with composition 0 that
     * reaches mAntiVibrateTime; the vibration sensor is unregistered first, so the shot is taken
     * only once.
     */
    @Override
    public void onSensorChanged(long value, long composition) {
        if (value != 0 && composition == 0 && value >= mAntiVibrateTime) {
            mShutterButton.setImageResource(R.drawable.btn_vibrate_take);
            mShutterButton.clearAnimation();
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
            focusAndCapture();
        }
    }

    public Handler getHandler() {
        return mNormalHandler;
    }

    /**
     * The listed models keep their frame rate. On others, true applies the highest supported rate
     * and false a low one, then pushes the parameters if a camera device exists.
     */
    protected void setHighFrameRate(boolean on) {
    	if ("GT_P1000".equals(Models.getModel()) || "HTC_One_X".equals(Models.getModel())
    			|| "XT928".equals(Models.getModel()) || "MI_ONE_Plus".equals(Models.getModel()) || "MI_ONE_C1".equals(Models.getModel()) 
    			|| "ISW11M".equals(Models.getModel())) {
    			return;
    	}
    	
        if (mParameters != null) {
            if (on) {
                setCameraMaxFrameRate();
            } else {
            	setCameraMinFrameRate();
            }
            if (mCameraDevice != null) {
                mCameraDevice.setParameters(mParameters);
            } else {
                LogUtils.debug(TAG, "set Hight FrameRate fail");
            }
        }
    }

    /**
     * Uses the largest supported rate, or 30 when the list is null; it writes and returns true
     * only when the list exists and the current rate differs. Exceptions are logged and give
     * false.
     */
    protected boolean setCameraMaxFrameRate() {
        boolean isSetValue = false;
        try {
            List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
            int max = 30;
            if (frameRates != null) {
                max = Collections.max(frameRates);
            }
            int cur = mParameters.getPreviewFrameRate();
            if (frameRates != null && cur != max) {
                mParameters.setPreviewFrameRate(max);
                isSetValue = true;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "setCameraMaxFrameRate failed");
        }
        return isSetValue;
    }

    protected void setCameraMinFrameRate() {
		// set fps to 7 or the supported frame rate just below it
		List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
		if (frameRates != null) {
			// The binary search treats the supported list as sorted ascending. For [5, 10, 15,
			// 30], 7 is missing at insertion point 1, so index is -2 and -(-2) - 1 - 1 = 0 picks
			// 5. For [10, 15] index is -1 and the first entry, 10, is used. When 7 is present it
			// is used as is.
			Integer min = 7;
			int index = Collections.binarySearch(frameRates, min);
			if (index == -1) {
				min = frameRates.get(0);
			} else if (index < -1) {
				min = frameRates.get(-index - 1 - 1);
			}
			mParameters.setPreviewFrameRate(min);
		} else {
        	mParameters.setPreviewFrameRate(7);
		}
    }
    
    //control flash off and on status
    protected void setFlashTorch(boolean open) {
        // Skipped on ISW16SH, without a camera device and on the front camera. The torch turns on
        // only when the flash preference is "on"; closing always cancels it; the parameters are
        // written in either case.
        if("ISW16SH".equals(Models.getModel())) {
            return;
        }
		if (mCameraDevice == null || isFrontCamera()) {
				return;
        }
		FlashMode flashParam = FlashMode.instance(mCameraId);
		String value = mPreferences.getString("pref_camera_flashmode_key", getDefaultFlashMode());
		if (open && "on".equals(value)) {
			flashParam.setFlashTorch(mParameters);
		} else if (!open) { // close
			flashParam.cancelFlashTorch(mParameters);
		}
		mCameraDevice.setParameters(mParameters);
    }
    
    /**
     * With Magiclens on and not a full-size build, the default flash is "off".
     */
    @Override
    protected String getDefaultFlashMode() {
    	return mMagiclens != null && mMagiclens.isMagiclenEnable() && 
    			!com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn() ? "off" :super.getDefaultFlashMode();
    }
    
    /**
     * On ZTE_T_U880 the JPEG rotation is used in place of the orientation read from the data.
     */
    @Override
    protected int getExifOrientation(byte[] data) {
    	return "ZTE_T_U880".equals(Models.getModel())?mJpegRotation:super.getExifOrientation(data);
    };
    
    @Override
    public void onVisible(int visibility){
        super.onVisible(visibility);
        
        // View.VISIBLE is 0 and View.GONE is 8, so the sum minus visibility swaps them: VISIBLE
        // gives GONE to the bottom bar and GONE gives VISIBLE; INVISIBLE (4) stays 4.
        int visible = View.VISIBLE+View.GONE-visibility;
        mRootView.findViewById(R.id.bottom_bar).setVisibility(visible);
    }
    
    @Override
    public long getToken() {
        return getPreferenceGroupToken();
    }
    
    @Override
    public void onViewClick(View view){
        if(view == null) return;
        switch (view.getId()) {
            case R.id.top_flash_button:
                super.onViewClick(view);
                break;
            // Picks the advanced-settings entries: GT_S5660 leaves out shutter-sound mute, and the
            // picture-size entry appears only when the 16:9 option is visible.
            case R.id.btn_advance_settings:
                if (!AppConfig.getInstance().getmIs16x9Visiable()) {
                    if (Models.getModel().equals("GT_S5660")) {
                        showAdvanceSettingsPopupWindow(new String[] {
                                "sf_pref_camera_touch_takingpicture_key",
                                "sf_pref_camera_delaycapture_key", "sf_pref_camera_antivibrate_key",
                                "sf_pref_camera_splitline_key" });
                    } else {
                        showAdvanceSettingsPopupWindow(new String[] {
                                "sf_pref_camera_touch_takingpicture_key",
                                "sf_pref_camera_shuttersoundmute_key",
                                "sf_pref_camera_delaycapture_key", "sf_pref_camera_antivibrate_key",
                                "sf_pref_camera_splitline_key" });
                    }
                } else {
                    if (Models.getModel().equals("GT_S5660")) {
                        showAdvanceSettingsPopupWindow(new String[] {
                                "sf_pref_camera_touch_takingpicture_key",
                                "sf_pref_camera_delaycapture_key", "sf_pref_camera_antivibrate_key",
                                "sf_pref_camera_splitline_key" });
                    } else {
                        showAdvanceSettingsPopupWindow(new String[] {
                                "sf_pref_camera_touch_takingpicture_key",
                                "sf_pref_camera_shuttersoundmute_key",
                                "pref_camera_picsize_key",
                                "sf_pref_camera_delaycapture_key", "sf_pref_camera_antivibrate_key",
                                "sf_pref_camera_splitline_key" });
                    }
                }
                StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

  /**
   * Returns the reviewed picture to the caller and does nothing while paused or when there is no
   * data. On M040 the JPEG is rotated to (mOrientation + 90) % 360, plus another 180 on the front
   * camera at 90 or 270; for example 270 gives 0, then 180 on the front camera.
   */
  private void doAttach() {
    if (mPaused) {
      return;
    }
    byte[] data = mCameraInterFaceData;
    if("M040".equals(Models.getModel())){
      int orientation = (mOrientation + 90 + 360) % 360;
      if(isFrontCamera() && mOrientation % 180 != 0){
        orientation = (orientation + 180 + 360) % 360;
      }
      data = ImageProcessJni.SetJpegOrientation(data, orientation);
    }

    if (data == null) {
      return;
    }

    if (mCropValue == null) {
      // First handle the no crop case -- just return the value.  If the
      // caller
      // specifies a "save uri" then write the data to its stream.
      // Otherwise,
      // pass back a scaled down version of the bitmap directly in the
      // extras.
      if (mSaveUri != null) {
          OutputStream outputStream = null;
          try {
              outputStream = mContentResolver.openOutputStream(mSaveUri);
              outputStream.write(data);

              if (mCalledFrom == 0) {
                  mActivity.setResult(Activity.RESULT_OK,
                          new Intent(null, mSaveUri).putExtra("picFormat", "jpeg"));
              } else {
                  mActivity.setResult(Activity.RESULT_OK);
              }
              mActivity.finish();
          } catch (IOException ex) {
              LogUtils.error(TAG, "IOException ", ex);
              mActivity.setResult(Activity.RESULT_CANCELED);
              mActivity.finish();
          } finally {
              CommentUtils.closeSilently(outputStream);
          }
      } else {
          // With no save URI, a bitmap decoded with a size argument of 50 * 1024 and rotated by
          // its EXIF orientation goes back inline as the "data" extra.
          int orientation = Exif.getOrientation(data);
          Bitmap bitmap = null;
          bitmap = BitmapUtils.makeBitmap(data, 50 * 1024);
          bitmap = CommentUtils.rotate(bitmap, orientation);
          mActivity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
          mActivity.finish();
      }
    } else {
      // Save the image to a temp file and invoke the cropper
      Uri tempUri = null;
      // The cropper reads the source from the caller's URI when return-data is set and a save URI
      // exists; otherwise from a temp file in app storage exposed through TempFileProvider. The
      // old temp file is deleted first so no earlier bytes remain.
      if (mCropReturnData && mSaveUri != null) {
          Log.d(TAG, "save image to " + mSaveUri);
          OutputStream outputStream = null;
          try {
              outputStream = mContentResolver.openOutputStream(mSaveUri);
              outputStream.write(data);
              outputStream.close();

          } catch (IOException ex) {
              mActivity.setResult(Activity.RESULT_CANCELED);
              mActivity.finish();
              return;
          } finally {
              CommentUtils.closeSilently(outputStream);
          }
          tempUri = mSaveUri;
          LogUtils.debug(TAG, "from SaveUri tempUri= " + tempUri);
      } else {
          FileOutputStream tempStream = null;
          try {
              File path = mActivity.getFileStreamPath(sTempCropFilename);
              path.delete();
              tempStream = mActivity.openFileOutput(sTempCropFilename, 0);
              tempStream.write(data);
              tempStream.close();
              tempUri = TempFileProvider.getUri(sTempCropFilename);
          } catch (FileNotFoundException ex) {
              mActivity.setResult(Activity.RESULT_CANCELED);
              mActivity.finish();
              return;
          } catch (IOException ex) {
              mActivity.setResult(Activity.RESULT_CANCELED);
              mActivity.finish();
              return;
          } finally {
              CommentUtils.closeSilently(tempStream);
          }
      }

      Bundle newExtras = new Bundle();
      // "circle" becomes the circleCrop extra; any other crop value passes through, and only
      // positive aspect and output sizes are forwarded.
      if (mCropValue.equals("circle")) {
          newExtras.putString("circleCrop", "true");
      } else {
          newExtras.putString("crop", mCropValue);
      }
      if (mCropAspectX > 0) {
          newExtras.putInt(CROP_ASPECTX, mCropAspectX);
      }
      if (mCropAspectY > 0) {
          newExtras.putInt(CROP_ASPECTY, mCropAspectY);
      }
      if (mCropOutputX > 0) {
          newExtras.putInt(CROP_OUTPUTX, mCropOutputX);
      }
      if (mCropOutputY > 0) {
          newExtras.putInt(CROP_OUTPUTY, mCropOutputY);
      }

      // The cropper writes to the save URI only when return-data is off; in every other case it is
      // asked to return data.
      if (!mCropReturnData && mSaveUri != null) {
          newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
      } else {
          newExtras.putBoolean(CROP_RETURN_DATA, true);
      }

      Intent cropIntent = new Intent("com.android.camera.action.CROP");

      cropIntent.setDataAndType(tempUri, "image/*");
      // The read grant lets the crop activity open the temp URI.
      cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      cropIntent.putExtras(newExtras);

      mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
  }

	/**
	 * Reads the save URI and crop request from the capture intent. The first matching case sets
	 * mCalledFrom: crop 2, "vissage" 1, "uphoto" 3, a file: save URI 4, otherwise 0; without
	 * extras it stays -1.
	 */
	private void setupCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
          mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);

          mCropValue = myExtras.getString(CROP_CROP);
          if (mCropValue != null) {
            mCropAspectX = myExtras.getInt(CROP_ASPECTX, 0);
            mCropAspectY = myExtras.getInt(CROP_ASPECTY, 0);
            mCropOutputX = myExtras.getInt(CROP_OUTPUTX, 0);
            mCropOutputY = myExtras.getInt(CROP_OUTPUTY, 0);
            mCropReturnData = myExtras.getBoolean(CROP_RETURN_DATA, false);

            mCalledFrom = 2;

          } else if (myExtras.getBoolean("vissage", false)) {
            mCalledFrom = 1;
            } else if (myExtras.getBoolean("uphoto", false)) {
                mCalledFrom = 3;
          } else if (mSaveUri != null && mSaveUri.toString().startsWith("file:")) {
            mCalledFrom = 4;
          } else {
            mCalledFrom = 0;
          }
        }
      }

	  /**
	   * For the capture intent, a crop result is forwarded to the caller with its extras, the
	   * activity finishes and the temp crop file is deleted; other modes use the base handling.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
		      switch (requestCode) {
		      case REQUEST_CROP: {
		        Intent intent = new Intent();
		        if (data != null) {
		          Bundle extras = data.getExtras();
		          if (extras != null) {
		            intent.putExtras(extras);
		          }
		        }
		        mActivity.setResult(resultCode, intent);
		        mActivity.finish();
		        File path = mActivity.getFileStreamPath(sTempCropFilename);
		        path.delete();
		
		        break;
		        }
		      }
		    } else {
		      super.onActivityResult(requestCode, resultCode, data);
		    }
      }
	  
	  /**
	   * Discards the reviewed picture and returns to live preview; ignored while paused.
	   */
	  private void doRetake() {
      if (mPaused) {
        return;
      }
      mCameraInterFaceData = null;
      hidePostCaptureAlert();
      mActivity.showTopSettingsIcon();
      setupPreview();
    }
	  
	/**
	 * Leaves review mode: hides the frame, fades the review bar out and the bottom bar in, and
	 * re-shows the Magiclens layout when its menu is open.
	 */
	protected void hidePostCaptureAlert() {
		updateTopSettingsIcon();
      mCameraFrame.setVisibility(View.GONE);
      mActivity.setReviewState(false);
      UiUtils.fadeOut(mReviewBar);
      UiUtils.fadeIn(mBottomBar);
      if (isMagicMenuOn()) {
    	  mMagiclens.ShowOrHideMagicLayout(true);
      }
    }
	  
	/**
	 * Enters review mode with a thumbnail of the kept picture, the reverse of
	 * hidePostCaptureAlert, and hides the Magiclens layout while reviewing.
	 */
	protected void showPostCaptureAlert() {      
		if (mShutterButton != null && isAntiVibrateOn()) {
			mShutterButton.setImageResource(R.drawable.btn_vibrate);
		}
		
		if (mActivity != null) {
			mActivity.hideTopSettingsIcon();
		}

    	mCameraFrame.setImageBitmap(getThumbnailBitmap());
       mCameraFrame.setVisibility(View.VISIBLE);
       if (mActivity != null) {
    	   mActivity.setReviewState(true);
       }
       UiUtils.fadeIn(mReviewBar);
       UiUtils.fadeOut(mBottomBar);
       if (isMagicMenuOn()) {
    	   mMagiclens.ShowOrHideMagicLayout(false);
       }
     }

    /**
     * Writes the picture to a private temp file and sends it to the platform messaging composer
     * with a read grant, then finishes; any failure finishes with CANCELED instead.
     */
    private void doStartMmsActivity(byte[] data) {
			FileOutputStream tempStream = null;
			try {
				File path = mActivity.getFileStreamPath(sTempLeMediaFilename);
				path.delete();
				tempStream = mActivity.openFileOutput(sTempLeMediaFilename, 0);
				tempStream.write(data);
				tempStream.close();
				Uri tempUri = TempFileProvider.getUri(sTempLeMediaFilename);
				Intent intent = new Intent(Intent.ACTION_SEND)
						.setType("image/jpeg")
						.putExtra("LeMedia", true)
						.putExtra(Intent.EXTRA_STREAM, tempUri)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.setComponent(new ComponentName("com.android.mms",
								"com.android.mms.ui.ComposeMessageActivity"));
				mActivity.startActivity(intent);
				mActivity.finish();
			} catch (Exception ex) {
				mActivity.setResult(Activity.RESULT_CANCELED);
				mActivity.finish();
				return;
			} finally {
				CommentUtils.closeSilently(tempStream);
			}
	}
    
    /**
     * Decodes the kept capture-intent picture with 1024 by 1024 passed as the bounds.
     */
    protected Bitmap getThumbnailBitmap() {
    	byte[] data = mCameraInterFaceData;
    	return BitmapUtil.getBitmap(data, 1024, 1024);
    }

	/**
	 * Feeds touches to the Magiclens gestures and marks whether they fall at or below the top of
	 * the menu area, which counts as inside the lens only while the menu is open.
	 */
	@Override
	public void onFlipTouchEvent(MotionEvent event) {
		if(mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
			if(!isMagicMenuOn()) {
				mMagiclens.setIsInMagicLens(false);
            } else if(mMagicMenuViewRect != null && event.getY() >= mMagicMenuViewRect.top) {
                mMagiclens.setIsInMagicLens(true);
            } else {
            	mMagiclens.setIsInMagicLens(false);
            }
		}
	}

	/**
	 * True only while Magiclens exists and its menu is visible; many controls are skipped or
	 * rerouted on this value.
	 */
	@Override
	public boolean isMagicMenuOn() {
		return mMagiclens != null && mMagiclens.isMagicMenuVisible();
	}
}
