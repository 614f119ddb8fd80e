/*
 * Keeps a single process-wide registry of the device's cameras and the one camera device the app
 * holds open. The constructor reads each camera's facing and orientation once, and applies
 * per-model fixes. open, getOpen and tryOpen hand out a CameraProxy. release either frees it at
 * once or, inside a window set by keep, stops preview and posts a delayed RELEASE_CAMERA message
 * to a private HandlerThread. If open is called again before that message runs, the device is
 * reused or reconnected instead of reopened. All mutable state is guarded by the holder's own
 * monitor, which the handler also takes.
 */
package com.ixvovo.ucam;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CommentUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CameraHolder {
    private static final String TAG = "CameraHolder";

    /**
     * Indexed by camera id and filled in the constructor; setPreviewRotation may later overwrite
     * an entry's orientation.
     */
    private CameraInfo[] mCameraInfo;
    private int mNumberOfCameras;
    /**
     * Id of the device held in mCameraDevice, or -1 when nothing is held.
     */
    private int mCameraId = -1;
    /**
     * Index of the first back and the first front camera, -1 if there is none
     */
    private final int mBackCameraId;
    private final int mFrontCameraId;

    private static final int RELEASE_CAMERA = 1;
    /**
     * Runs on its own HandlerThread, so deferred releases happen off the caller's thread.
     */
    private final Handler mHandler;

    private CameraManager.CameraProxy mCameraDevice;
    /**
     * Wall-clock milliseconds before which release only defers; keep sets it and open resets it to
     * 0.
     */
    private long mKeepBeforeTime;
    /**
     * True between open and release; mCameraDevice can stay non-null while this is false, during a
     * keep window.
     */
    private boolean mCameraOpened;

    private static final int KEEP_CAMERA_TIMEOUT = 3000; // ms
    /**
     * Taken on a fresh open and reapplied after reconnect, so a kept device gets back its earlier
     * settings; cleared on a real release.
     */
    private Camera.Parameters mParameters;

    private static CameraHolder sHolder;

    private static final boolean DEBUG_OPEN_RELEASE = false;

    private static class OpenReleaseState {
        long time;
        int id;
        String device;
        String[] stack;
    }

    /**
     * Bounded by collectState: it drops the oldest entry once the size exceeds 10, so it holds at
     * most 11 records.
     */
    private static final ArrayList<OpenReleaseState> sOpenReleaseStates = new ArrayList<OpenReleaseState>();
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_CAMERA: {
                    // Takes the same monitor as the synchronized methods; if open ran after this
                    // message was posted, mCameraOpened is true and the device is left alone.
                    synchronized (CameraHolder.this) {
                        if (!mCameraOpened) {
                            // Called when the delay has passed, so normally now >= mKeepBeforeTime
                            // and release frees the device; if keep was called again meanwhile,
                            // release posts a new delayed message instead.
                            release();
                        }
                    }
                    break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private CameraHolder() {
        // The thread must be started before getLooper, which waits until the looper exists.
        HandlerThread ht = new HandlerThread("CameraHolder");
        ht.start();

        mHandler = new MyHandler(ht.getLooper());
        // On newer platforms each reported camera is queried; otherwise a single synthetic back
        // camera is assumed.
        if (ApiHelper.AFTER_GINGERBREAD) {
            mNumberOfCameras = Camera.getNumberOfCameras();
            mCameraInfo = new CameraInfo[mNumberOfCameras];
            for (int i = 0; i < mNumberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                mCameraInfo[i] = CameraInfo.create(info);
            }
            // A report of zero cameras also falls back to the synthetic entry, so mCameraInfo
            // always has at least one element.
            if (mNumberOfCameras <= 0) {
                initOneCameraInfo();
            }
        } else {
            initOneCameraInfo();
        }
        int backId = -1;
        int frontId = -1;
        // Picks the first back and the first front camera; for example, facings [1, 0, 1] give
        // backId 0... more exactly, ids in order 0:front, 1:back, 2:front give backId 1 and
        // frontId 0.
        for (int i = 0; i < mNumberOfCameras; i++) {
            if ((backId == -1) && (mCameraInfo[i].facing == CameraInfo.CAMERA_FACING_BACK)) {
                backId = i;
            } else if ((frontId == -1) && (mCameraInfo[i].facing == CameraInfo.CAMERA_FACING_FRONT)) {
                frontId = i;
            }
        }
        mBackCameraId = backId;
        mFrontCameraId = frontId;
        // Only one camera is exposed on this model
        String model = Models.getModel();

        // The back and front ids were already computed from the full list before this count is
        // lowered to one.
        if ("HTC_HD2".equals(model)) {
            mNumberOfCameras = 1;
        }
    }

    /**
     * Lazily creates the one instance under the class lock; the first call does the camera
     * enumeration and starts the handler thread.
     */
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /**
     * Synthetic single back camera with orientation 90, used when real camera info is not
     * available.
     */
    private void initOneCameraInfo() {
        mNumberOfCameras = 1;
        mCameraInfo = new CameraInfo[mNumberOfCameras];
        mCameraInfo[0] = new CameraInfo();
        mCameraInfo[0].facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        mCameraInfo[0].orientation = 90;
        mCameraInfo[0].orientationOrigin = 90;
    }

    /**
     * Returns the internal array itself, so edits through it change the holder's data.
     */
    public CameraHolder.CameraInfo[] getCameraInfo() {
        return mCameraInfo;
    }

    /**
     * Get system support camera amount
     */
    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    /**
     * Get back camera id
     */
    public int getBackCameraId() {
        return mBackCameraId;
    }

    /**
     * Get front camera id
     */
    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    /**
     * Judge if current camera is front camera
     */
    public boolean isFrontCamera(final int cameraId) {
        // Ids outside 0..mNumberOfCameras-1, such as -1, yield false rather than an index error.
        return ((cameraId >= 0) && (cameraId < mNumberOfCameras)) ? (mCameraInfo[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT) : false;
    }

    /**
     * Ignores negative orientations and out-of-range ids; orientationOrigin is untouched, so
     * restoreOriginOrientation can undo this.
     */
    public void setPreviewRotation(int cameraid, int orientation) {
        synchronized (this) {
            if (mCameraInfo != null) {
                if (cameraid >= 0 && cameraid < mNumberOfCameras) {
                    if (orientation >= 0) {
                        mCameraInfo[cameraid].orientation = orientation;
                    }
                }
            }
        }
    }

    public static class CameraInfo {
        public static final int CAMERA_FACING_BACK = 0;

        public static final int CAMERA_FACING_FRONT = 1;

        public int facing;

        public int orientation;

        private int orientationOrigin;

        @SuppressLint("NewApi")
        private static CameraInfo create(Camera.CameraInfo info) {
            CameraInfo i = new CameraInfo();
            i.facing = info.facing;
            i.orientation = info.orientation;
            modifyCameraOrientation(i, info);
            i.orientationOrigin = info.orientation;
            return i;
        }

        // Corrects the reported orientation on models known to report it wrongly
        @SuppressLint("NewApi")
        private static void modifyCameraOrientation(CameraInfo cameraInfo, Camera.CameraInfo info) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (Models.mIsHTCManufacturer || "ALCATEL_one_touch_995".equals(Models.getModel())
                        || "IS12SH".equals(Models.getModel())) {
                    cameraInfo.orientation = 270;
                }
            } else {
                String model = Models.getModel();
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && "M9".equals(model)) {
                    cameraInfo.orientation = 90;
                }
            }
        }
        
        public void restoreOriginOrientation() {
            orientation = orientationOrigin;
        }
    }

    /**
     * Returns null instead of failing the assertion in open when a device is already marked open.
     */
    public synchronized CameraManager.CameraProxy tryOpen(int cameraId) throws CameraHardwareException {
        return mCameraOpened ? null : open(cameraId);
    }

    /**
     * Reuses the handle only if the same id is open. Otherwise release runs first, which may just
     * stop preview and keep the device, and open then drops or reconnects it.
     */
    public synchronized CameraManager.CameraProxy getOpen(int cameraId) throws CameraHardwareException {
        if (mCameraOpened && cameraId == mCameraId) { // return the cached
                                                      // handle
            return mCameraDevice;
        } else {
            release(); // In case the previous camera remains open.
            return open(cameraId);
        }
    }

    public synchronized CameraManager.CameraProxy open(int cameraId) throws CameraHardwareException {
        // Precondition: no device is currently marked open; getOpen and tryOpen ensure this before
        // calling.
        CommentUtils.assertTrue(!mCameraOpened);

	// Close current camera when camera id is Changed 
        if (mCameraDevice != null && (mCameraId != cameraId)) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        // open the camera if we don't have the device, otherwise reconnect it
        if (mCameraDevice == null) {
            try {
                Log.d(TAG, "Open camera " + cameraId);
                // A RuntimeException from the open is wrapped as CameraHardwareException, leaving
                // mCameraId unchanged.
                mCameraDevice = CameraManager.instance().cameraOpen(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                Log.d(TAG, "Fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            if (mCameraDevice != null) {
                mParameters = mCameraDevice.getParameters();
            }
        } else {
            try {
                // A kept device for the same id is reconnected, and the parameters saved at the
                // first open are applied again.
                mCameraDevice.reconnect();
            } catch (IOException e) {
                Log.d(TAG, "Reconnect failed.", e);
                throw new CameraHardwareException(e);
            }
            mCameraDevice.setParameters(mParameters);
        }

        // Here is the assumption:
        // 1. startPreview has been called if preview is going to be started.
        // 2. stopPreview has been called if we don't want to start preview
        //
        // We set the keep time to 0 to give the camera one chance to cancel the
        // previous close operation. If we set a positive value, it is
        // possible that stopPreview is not called for a long time and the
        // message is sent.

        // Sometimes onPause() is called immediately after onResume(). We don't
        // want to close camera in this case.

        mCameraOpened = true;
        if (this.mHandler != null) {
            // Cancels any pending deferred release, so a device just handed out is not freed by an
            // older message.
            this.mHandler.removeMessages(RELEASE_CAMERA);
        }
        // Resets the window so the next release frees the device at once unless keep is called
        // again.
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    /**
     * Reopen the current camera.
     */
    public synchronized void reopen() {
        // Uses the current id, which is -1 when no device is held.
        CameraManager.instance().cameraReopen(mCameraId);
    }

    /**
     * Does nothing when no device is held. For example, keep() at t=1000 sets the limit to 4000;
     * release at t=1500 stops preview and posts a message with delay 2500, and at 4000 the
     * handler's release frees the device.
     */
    public synchronized void release() {
        if (mCameraDevice != null) {
            // Not open, release now.
            long now = System.currentTimeMillis();
            if (now < mKeepBeforeTime) {
                if (mCameraOpened) {
                    mCameraOpened = false;
                    mCameraDevice.stopPreview();
                }

                // Keep the device and release later.
                mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            } else {
                mCameraOpened = false;
                mCameraDevice.release();
                mCameraDevice = null;
                mParameters = null;
                mCameraId = -1;
            }
        }
    }

    public void keep() {
        // We allow a lag of 3 second, and queue the release message. This
        // way we can skip the expensive operations if the clients get
        // the camera again in 3 seconds.
        keep(KEEP_CAMERA_TIMEOUT);
    }

    /**
     * Only affects a release that comes later; open clears it, so keep must be called after open
     * and before release.
     */
    public synchronized void keep(int time) {
        mKeepBeforeTime = System.currentTimeMillis() + time;
    }

    /**
     * Records the time, camera id, device text and the caller's stack for the dumpStates log.
     */
    private static synchronized void collectState(int cameraId, CameraManager.CameraProxy device) {
        OpenReleaseState s = new OpenReleaseState();
        s.time = System.currentTimeMillis();
        s.id = cameraId;
        s.device = (device == null ? "(null)" : device.toString());
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        s.stack = new String[stack.length];
        for (int i = 0; i < stack.length; i++) {
            s.stack[i] = stack[i].toString();
        }
        if (sOpenReleaseStates.size() > 10) {
            sOpenReleaseStates.remove(0);
        }
        sOpenReleaseStates.add(s);
    }

    /**
     * Logs newest first, each record with its formatted time, id, device and stack lines.
     */
    private static synchronized void dumpStates() {
        for (int i = sOpenReleaseStates.size() - 1; i >= 0; i--) {
            OpenReleaseState s = sOpenReleaseStates.get(i);
            Log.d(TAG, String.format("State[%d][%s]", i, sDateFormat.format(new Date(s.time))));
            Log.d(TAG, String.format("mCameraId = %d, mCameraDevice = %s", s.id, s.device));
            Log.d(TAG, "Stack:");
            for (int j = 0; j < s.stack.length; j++) {
                Log.d(TAG, "  " + s.stack[j]);
            }
        }
    }
}
