/*
 * Drives camera focus as a small state machine: callers report shutter, tap, face and snap events,
 * the camera reports autofocus results through onAutoFocus, and mState moves between idle,
 * focusing, snap-pending, success and fail. Each transition calls back through Listener to start
 * or cancel focus, push parameters, capture or play a sound, and toggles AE/AWB locking where
 * supported. Tap positions are turned into driver-format focus and metering areas through a matrix
 * inverted from the preview size, mirroring and display orientation. A Handler on the supplied
 * looper refreshes the indicator and runs delayed resets. Entry points guarded by mInitialized do
 * nothing until a FocusRenderer has been set.
 */
package com.ixvovo.ucam;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.FocusIndicator;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.variant.Build;

import java.util.ArrayList;
import java.util.List;

public class FocusOverlayManager {

    public static final int TYPE_AUTO_FOCUS = 0;
    public static final int TYPE_FACE_FOCUS = 1;
    public static final int TYPE_TOUCH_FOCUS = 2;
    public static final int TYPE_SNAP_FOCUS = 3;

    private static final String TAG = "CAM_FocusManager";

    /**
     * Handler message codes: RESET_TOUCH_FOCUS cancels focus and restarts face detection,
     * RESET_FOCUS_STATE returns the focus type to auto, UPDATE_FOCUS_UI redraws the indicator.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_FOCUS_STATE = 2;
    private static final int UPDATE_FOCUS_UI = 3;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
    private static final int RESET_FOCUS_STATE_DELAY = 1500;

    /**
     * Holds one of the STATE_* values; every event handler branches on it.
     */
    private int mState = STATE_IDLE;
    private int mFocusType = TYPE_AUTO_FOCUS;
    private int mCameraId = 0;

    private Matrix mMatrix;
    private boolean mFocusAreaSupported;
    /**
     * Changed just before setFocusParameters is called, and exposed through getAeAwbLock.
     */
    private boolean mAeAwbLock;

    private Parameters mParameters;
    private boolean mInitialized;
    private FocusRenderer mFocusRenderer;
    private FaceView mFaceView;
    Listener mListener;

    private boolean mMirror;  // true if the camera is front-facing.
    private int mDisplayOrientation;

    /**
     * Null means no tap area is active; resetTouchFocus sets it back to null, and while it is
     * non-null getFocusMode forces auto mode if focus areas are supported.
     */
    private List mFocusArea; // focus area in driver format
    private List mMeteringArea; // metering area in driver format
    private int mPreviewWidth; // The width of the preview frame layout.
    private int mPreviewHeight; // The height of the preview frame layout.
    private boolean mMeteringAreaSupported;
    private boolean mLockAeAwbNeeded;
    private String[] mDefaultFocusModes;
    private String mFocusMode;
    /**
     * When non-null, getFocusMode returns this value unchanged and skips every support check.
     */
    private String mOverrideFocusMode;

    private List mFaceFocusArea;
    private Handler mHandler;
    private ComboPreferences mPreferences;

    public static final int STATE_IDLE = 0; // Focus is not active.
    public static final int STATE_FOCUSING = 1; // Focus is in progress.
    /**
     * A capture was requested while focus was running; onAutoFocus takes the picture as soon as
     * focus ends, whatever the result.
     */
    public static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    public static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
    public static final int STATE_FAIL = 4; // Focus finishes and fails.

    private int mLastFaceFocusPos_X = 0;
    private int mLastFaceFocusPos_Y = 0;

    /**
     * Callbacks into the camera owner; the manager decides when, and the listener touches the
     * camera.
     */
    public interface Listener {
        void autoFocus(boolean flash);
        void cancelAutoFocus();
        boolean capture();
        void setFocusParameters();
        void playFocusSound();
        void startFaceDetection();
        void stopFaceDetection();
    }

    /**
     * The handler is bound to the given looper, so delayed resets and UI refreshes run on that
     * looper's thread.
     */
    public FocusOverlayManager(ComboPreferences preferences, String[] defaultFocusModes,
            Parameters parameters, Listener listener, boolean mirror, Looper looper) {
        mHandler = new MainHandler(looper);
        mMatrix = new Matrix();
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        setParameters(parameters);
        mListener = listener;
        setMirror(mirror);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        mFocusRenderer = renderer;
        mInitialized = (mMatrix != null) && (mFocusRenderer != null);
    }

    /**
     * A null argument keeps the previous parameters and support flags; the front or back constant
     * is chosen from mMirror as it is at the time of the call.
     */
    public void setParameters(Parameters parameters) {
        if (parameters == null)
            return;
        mParameters = parameters;
        mFocusAreaSupported = CameraUtils.isFocusAreaSupported(parameters, mMirror ? Const.CAMERA_FRONT : Const.CAMERA_BACK);
        mMeteringAreaSupported = CameraUtils.isMeteringAreaSupported(parameters, mMirror ? Const.CAMERA_FRONT : Const.CAMERA_BACK);
        // AE/AWB locking is attempted when either lock is supported.
        mLockAeAwbNeeded = CameraUtils.isAutoExposureLockSupported(mParameters, mCameraId) ||
            CameraUtils.isAutoWhiteBalanceLockSupported(mParameters);
    }

    /**
     * The matrix is rebuilt only when a dimension actually changes.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    public void setFaceView(FaceView fv) {
        mFaceView = fv;
    }

    /**
     * Skipped while either preview dimension is zero, leaving the previous matrix in place; the
     * result is inverted into mMatrix so calculateTapArea maps UI coordinates to driver
     * coordinates.
     */
    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            Matrix matrix = new Matrix();
            CommentUtils.prepareMatrix(matrix, mMirror, mDisplayOrientation, mPreviewWidth, mPreviewHeight);
            // In face detection, the matrix converts the driver coordinates to UI
            // coordinates. In tap focus, the inverted matrix converts the UI
            // coordinates to driver coordinates.
            matrix.invert(mMatrix);
            mInitialized = (mFocusRenderer != null);
        }
    }

    /**
     * Acts only on the unlocked-to-locked transition, so parameters are not pushed again while
     * already locked.
     */
    private void lockAeAwbIfNeeded() {
        if (mLockAeAwbNeeded && !mAeAwbLock) {
            mAeAwbLock = true;
            mListener.setFocusParameters();
        }
    }

    private void unlockAeAwbIfNeeded() {
        // Unlocking is held back while a capture waits on focus, so exposure stays fixed for that
        // picture.
        if (mLockAeAwbNeeded && mAeAwbLock && (mState != STATE_FOCUSING_SNAP_ON_FINISH)) {
            mAeAwbLock = false;
            mListener.setFocusParameters();
        }
    }

    /**
     * Returns early when uninitialized, when a capture is pending, when focusing is not needed, or
     * for an auto request while a face is shown. Focus starts only from idle; when it is already
     * running or finished, AE/AWB is locked instead, e.g. a half-press in STATE_SUCCESS locks
     * exposure without refocusing.
     */
    public void handleAutoFocus(int focusType, boolean flash) {
        if (!mInitialized)
            return;

        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }

        if (!needAutoFocusCall()) {
            return;
        }

        if (focusType == TYPE_AUTO_FOCUS && mFaceView != null && mFaceView.faceExists()) {
            return;
        }

        boolean shouldCallAuto = false;
        if (needAutoFocusCall()) {
            if (mState == STATE_IDLE) {
                // keep frame state for focus finishing check.
                mFocusType = focusType;
                // The indicator is reset to its default position before a fresh autofocus.
                mFocusRenderer.resetPosition();
                shouldCallAuto = true;
                autoFocus(flash);
            }
        }

        if (!shouldCallAuto) {
            lockAeAwbIfNeeded();
        }
    }

    /**
     * Cancels focus that is running or finished, leaves idle and snap-pending alone, then releases
     * any AE/AWB lock.
     */
    public void onShutterUp() {
        if (!mInitialized)
            return;

        if (!needAutoFocusCall())
            return;
        if (mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL) {
            cancelAutoFocus();
        }
        unlockAeAwbIfNeeded();
    }

    /**
     * Captures at once if focusing is not needed, focus has finished or none was started; while
     * focusing, the capture is deferred to onAutoFocus; in the snap-pending state nothing more
     * happens.
     */
    public void doSnap() {
        if (!mInitialized)
            return;

        LogUtils.debug(TAG, "doSnap mState = " + mState);
        if (!needAutoFocusCall() || (mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            // Focus is not locked. Take the picture.
            capture();
        } else if (mState == STATE_FOCUSING) {
            // Focus is already in progress, so just request capture on
            // focus here.
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (mState == STATE_IDLE) {
            // We didn't do focus, so take the snapshot without focusing.
            capture();
        }
    }

    /**
     * Camera callback with the focus result. Success or fail states and idle (cancelled) ignore
     * it. For face and touch focus, RESET_FOCUS_STATE reverts the type to auto 1500 ms later.
     */
    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        LogUtils.debug(TAG, "onAutoFocus result : %b", focused);
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Take the picture no matter focus succeeds or fails. No need
            // to play the AF sound if we're about to play the shutter
            // sound.
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
            capture();
        } else if (mState == STATE_FOCUSING) {
            // Play the focus tone. Do not take the picture now.
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
            if (mListener != null)
                mListener.playFocusSound();

            if (mFocusType == TYPE_FACE_FOCUS || mFocusType == TYPE_TOUCH_FOCUS) {
                mHandler.sendEmptyMessageDelayed(RESET_FOCUS_STATE, RESET_FOCUS_STATE_DELAY);
            }
            if (shutterButtonPressed) {
                // Lock AE & AWB so users can half-press shutter and recompose.
                lockAeAwbIfNeeded();
            }
        } else if (mState == STATE_IDLE) {
            // Focus was cancelled before it completed.
            // Do nothing.
        }
    }

    @SuppressLint("NewApi")
    private void initializeFocusAreas(int focusWidth, int focusHeight, int x, int y,
            int previewWidth, int previewHeight) {
        // The list is allocated once with a single area of weight 1, and its rect is rewritten in
        // place on later taps.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight,
                ((Camera.Area)mFocusArea.get(0)).rect);
    }

    @SuppressLint("NewApi")
    private void initializeMeteringAreas(int focusWidth, int focusHeight,
            int x, int y, int previewWidth, int previewHeight) {
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        // AE area is bigger because exposure is sensitive and
        // easy to over- or underexposure if area is too small.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight,
                ((Camera.Area)mMeteringArea.get(0)).rect);
    }

    /**
     * Null or empty input leaves the previous face areas intact. Otherwise the list is rebuilt
     * with at most getMaxNumFocusAreas entries of weight 100, each copying the face rect, which
     * the camera already gives in driver coordinates.
     */
    @SuppressLint("NewApi")
    public void setFaceFocusArea(Camera.Face[] faces) {
        if (faces == null || faces.length == 0)
            return;

        if (mFaceFocusArea != null) {
            mFaceFocusArea.clear();
        }

        if (mFaceFocusArea == null) {
            mFaceFocusArea = new ArrayList();
        }

        int numAreas = Math.min(mParameters.getMaxNumFocusAreas(), faces.length);
        for (int i = 0; i < numAreas; i++) {
            mFaceFocusArea.add(new Camera.Area(new Rect(faces[i].rect), 100));
        }
    }

    /**
     * Falls back to the tap focus area, which may be null.
     */
    public List getFaceFocusArea() {
        return (mFaceFocusArea != null && mFaceFocusArea.size() > 0) ?
                mFaceFocusArea : mFocusArea;
    }

    /**
     * Starts focus on a tapped point or a face. Face requests are dropped while an earlier face or
     * touch focus is still active. Any running focus is cancelled first, which also nulls the
     * areas, so they are rebuilt below. Box size comes from the face view or the renderer,
     * enlarged 2.5 times on certain models.
     */
    public void handleAreaFocus(int focusType, int x, int y) {
        if (!mInitialized || mState == STATE_FOCUSING_SNAP_ON_FINISH)
            return;

        if (!needAutoFocusCall())
            return;

        if (focusType == TYPE_TOUCH_FOCUS) {
            // A touch must not be reverted to auto by a reset queued from an earlier focus.
            mHandler.removeMessages(RESET_FOCUS_STATE);
        }
        // Skip face focus while a touch or face focus is still in progress.
        if (focusType == TYPE_FACE_FOCUS &&
            (mFocusType == TYPE_TOUCH_FOCUS || mFocusType == TYPE_FACE_FOCUS)) {
            if (mState != STATE_IDLE) {
                return;
            }
        }

        if (mFocusArea != null && mState != STATE_IDLE && mState != STATE_FOCUSING_SNAP_ON_FINISH) {
            cancelAutoFocus();
        } else if (mFocusArea == null && mState == STATE_FOCUSING) {
            cancelAutoFocus();
        }

        int focusWidth = 0;
        int focusHeight = 0;
        if (focusType == TYPE_FACE_FOCUS) {
            boolean hasFaces = (mFaceView != null) && mFaceView.faceExists() ? true: false;
            if (hasFaces) {
                focusWidth = mFaceView.getWidth();
                focusHeight = mFaceView.getHeight();
            }
        } else if (focusType == TYPE_TOUCH_FOCUS) {
            boolean isSpecial = ("ZTE_V987".equals(Models.getModel()) || Build.isHosin());
            if (isSpecial) {
                focusWidth = (int)(mFocusRenderer.getFocusWidth() * 2.5);
                focusHeight = (int)(mFocusRenderer.getFocusHeight() * 2.5);
            } else {
                focusWidth = mFocusRenderer.getFocusWidth();
                focusHeight = mFocusRenderer.getFocusHeight();
            }
        }

        // Also aborts face focus when no face is shown, because the size then stays zero.
        if (focusWidth == 0 || focusHeight == 0 ||
                mFocusRenderer.getWidth() == 0 || mFocusRenderer.getHeight() == 0)
            return;

        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;
        if (mFocusAreaSupported) {
            initializeFocusAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
        }

        if (mMeteringAreaSupported) {
            initializeMeteringAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
        }

        // Set the focus indicator to the touched area.
        if (focusType == TYPE_TOUCH_FOCUS) {
            mFocusRenderer.setFocus(x, y);
        }

        // Parameters are pushed only if focus areas are supported; a device with metering areas
        // alone gets no push here.
        if (mFocusAreaSupported) {
            mListener.setFocusParameters();
        }
        // Keep frame state for continue snapping and safe
        // when update new focus area
        mFocusType = focusType;
        autoFocus(false);
    }

    /**
     * Preview start, preview stop and pause all return to idle, drop the areas and clear the
     * indicator.
     */
    public void onPreviewStarted() {
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onPreviewStopped() {
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onPause() {
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    /**
     * Releases focus and lock through onShutterUp before re-centering the indicator.
     */
    public void resetFocusUiPos() {
        if (mFocusRenderer != null) {
            onShutterUp();
            mFocusRenderer.resetPosition();
        }
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * The listener is called before the state changes. The UI refresh is posted rather than called
     * directly, and any pending touch reset is removed so it cannot cancel this focus.
     */
    private void autoFocus(boolean flash) {
        LogUtils.debug(TAG, "Start autofocus. type = " + mFocusType);

        mListener.autoFocus(flash);
        mState = STATE_FOCUSING;
        mHandler.sendEmptyMessage(UPDATE_FOCUS_UI);
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * False while focus is running or a capture is waiting on it.
     */
    public boolean canDoFocus(){
        if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            return false;
        }
        return true;
    }

    /**
     * The areas are cleared first, so getFocusMode stops forcing auto, then the face view resumes
     * and the state returns to idle.
     */
    public void cancelAutoFocus() {
        LogUtils.debug(TAG, "Cancel autofocus. type = " + mFocusType);

        resetTouchFocus();
        mListener.cancelAutoFocus();
        if (mFaceView != null) {
            mFaceView.resume();
        }
        mState = STATE_IDLE;
        mHandler.sendEmptyMessage(UPDATE_FOCUS_UI);
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * The pending touch reset is removed only when the listener reports that capture started.
     */
    private void capture() {
        if (mListener.capture()) {
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    /**
     * Order: override; auto if an area is set and supported; the stored preference; the first
     * supported default. An unsupported result falls back to auto, then the first supported mode,
     * else null, e.g. preference "macro" with [auto, continuous-picture] gives auto. The result is
     * also stored in mFocusMode for updateFocusUI.
     */
    public String getFocusMode() {
        if (mOverrideFocusMode != null)
            return mOverrideFocusMode;

        List<String> supportedFocusModes = FocusMode.instance(mCameraId).getSupported(mParameters);
        if (mFocusAreaSupported && mFocusArea != null) {
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            mFocusMode = mPreferences.getString(
                    "pref_camera_focusmode_key", null);
            if (mFocusMode == null) {
                for (int i = 0; i < mDefaultFocusModes.length; i++) {
                    String mode = mDefaultFocusModes[i];
                    if (CameraUtils.isSupported(mode, supportedFocusModes)) {
                        mFocusMode = mode;
                        break;
                    }
                }
            }
        }
        if (!CameraUtils.isSupported(mFocusMode, supportedFocusModes)) {
            // Fall back to auto, or else the first supported mode.
            if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                    supportedFocusModes)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (supportedFocusModes != null && supportedFocusModes.size() > 0) {
                mFocusMode = supportedFocusModes.get(0);
            } else {
                mFocusMode = null;
            }
        }
        return mFocusMode;
    }

    public List getFocusAreas() {
        return mFocusArea;
    }

    public List getMeteringAreas() {
        return mMeteringArea;
    }

    public void clearFocusUI() {
        if (mFocusRenderer != null) {
            mFocusRenderer.clear();
        }
    }

    /**
     * The face view is the indicator when a face exists and the focus is not a touch; otherwise
     * the renderer is shown and the face view hidden. In continuous-picture mode a finished focus
     * always shows success.
     */
    public void updateFocusUI() {
        if (!mInitialized)
            return;

        FocusIndicator focusIndicator;
        boolean faceExists = (mFaceView != null && mFaceView.faceExists()) ? true : false;
        if (mFocusType != TYPE_TOUCH_FOCUS && faceExists) {
            if (mFaceView != null) {
                mFaceView.setVisibility(View.VISIBLE);
                if (mFocusRenderer.isVisible()) {
                    mFocusRenderer.setVisible(false);
                }
                focusIndicator = mFaceView;
            } else {
                if (!mFocusRenderer.isVisible()) {
                    mFocusRenderer.setVisible(true);
                }
                focusIndicator = mFocusRenderer;
            }
        } else {
            if (mFaceView != null) {
                mFaceView.setVisibility(View.GONE);
            }
            if (!mFocusRenderer.isVisible()) {
                mFocusRenderer.setVisible(true);
            }
            focusIndicator = mFocusRenderer;
        }

        if (mState == STATE_IDLE) {
            // Nothing to show while idle.
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Show start AF indicator.
            focusIndicator.showStart();
        } else {
            if ("continuous-picture".equals(mFocusMode)) {
                focusIndicator.showSuccess(false);
            }
            else {
                if (mState == STATE_SUCCESS) {
                    // Show success indicator.
                    focusIndicator.showSuccess(false);
                } else if (mState == STATE_FAIL) {
                    // Show fail indicator.
                    focusIndicator.showFail(false);
                }
            }
        }
    }

    /**
     * Continuous-focus movement callback, handled only when no face view is attached: movement
     * shows the start indicator and the end shows success.
     */
    public void onAutoFocusMoving(boolean moving) {
        if (!mInitialized)
            return;

        // Only handled when no face view is attached.
        if (mFaceView != null)
            return;

        if (mFocusRenderer.isVisible()) {
            mFocusRenderer.setVisible(false);
        }
        if (moving) {
            mFocusRenderer.showStart();
        } else {
            mFocusRenderer.showSuccess(false);
        }
    }

    /**
     * Before initialization this does nothing, so any areas are kept.
     */
    public void resetTouchFocus() {
        if (!mInitialized)
            return;

        clearFocusUI();

        mFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * Centres an area of focusSize times areaMultiple on the tap and keeps it inside the preview.
     * Example: focusWidth 100, multiple 1.5, x 50, previewWidth 720 gives areaWidth 150 and left
     * clamp(-25, 0, 570) = 0, spanning 0 to 150, which is then mapped to driver coordinates and
     * rounded into rect.
     */
    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
            int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int)(focusWidth * areaMultiple);
        int areaHeight = (int)(focusHeight * areaMultiple);
        int left = CommentUtils.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = CommentUtils.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        CommentUtils.rectFToRect(rectF, rect);
    }

    public int getFocusState() {
        return mState;
    }

    public int getFocusType() {
        return mFocusType;
    }

    public boolean isFocusCompleted() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    public boolean isFocusingSnapOnFinish() {
        return mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * False for the front camera id, for mirrored cameras on certain models, for a landscape scene
     * where that mode cannot focus, and for a null, infinity, fixed or edof mode. It calls
     * getFocusMode and so refreshes mFocusMode.
     */
    public boolean needAutoFocusCall() {
        if(mCameraId == Const.CAMERA_FRONT)
            return false;

        if(mMirror && (Models.isLenovoKX() || Models.isOppoX() ||
                "ISW12HT".equals(Models.getModel())))
            return false;

        if (SceneMode.landscapeNotSupportFocus() && mPreferences != null &&
                "landscape".equals(mPreferences.getString("pref_camera_scenemode_key", null)))
            return false;

        String focusMode = getFocusMode();
        if (focusMode == null || focusMode.equals("infinity") ||
                focusMode.equals("fixed") || focusMode.equals("edof")) {
            return false;
        }

        return true;
    }

    /**
     * Runs on the constructor's looper; each message kind triggers one of the delayed or posted
     * actions.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After a touch focus times out, focus is cancelled and face detection restarted.
                case RESET_TOUCH_FOCUS: {
                    cancelAutoFocus();
                    mListener.startFaceDetection();
                    break;
                }
                case RESET_FOCUS_STATE:{
                    mFocusType = TYPE_AUTO_FOCUS;
                    break;
                }
                case UPDATE_FOCUS_UI: {
                    updateFocusUI();
                    break;
                }
            }
        }
    }
}
