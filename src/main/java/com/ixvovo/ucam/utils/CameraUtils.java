/*
 * Answers capability questions about a Camera.Parameters object and opens cameras through the
 * shared holder. Most checks read a string key from the parameters and compare it with "true".
 * They return false when the parameters or the key are absent. List-based checks go through
 * isSupported. Some checks first consult Models device tests or ApiHelper API-level flags and can
 * return false without reading the parameters. openCamera asks the device policy service whether
 * cameras are disabled and throws before touching the hardware.
 */
package com.ixvovo.ucam.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

import com.ixvovo.ucam.CameraDisabledException;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;

import java.util.List;

public class CameraUtils {
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String SCENE_MODE_HDR = "hdr";
    public static final String FOCUS_MODE_CONTINUOUS_PICTURE = "continuous-picture";
    public static final String VIDEO_STABILIZATION = "video-stabilization";
    public static final String RECORDING_HINT = "recording-hint";
    /**
     * Keys read with params.get; their values are strings compared against TRUE.
     */
    private static final String VIDEO_SNAPSHOT_SUPPORTED = "video-snapshot-supported";
    private static final String VIDEO_STABILIZATION_SUPPORTED = "video-stabilization-supported";
    private static final String AUTO_EXPOSURE_LOCK_SUPPORTED = "auto-exposure-lock-supported";
    private static final String AUTO_WHITE_BALANCE_LOCK_SUPPORTED = "auto-whitebalance-lock-supported";
    public static  <T> boolean isSupported(T value, List<T> supported) {
        // A null list gives false rather than throwing, so the Camera.Parameters getSupported
        // getters, which return null when a feature list is absent, can be passed straight in.
        return supported == null ? false : supported.contains(value);
    }

    public  static boolean isAutoExposureLockSupported(Camera.Parameters params,int cameraId){
        // The front camera on devices matched by Models.isQrd() is reported unsupported whatever
        // the parameter says.
        if((Models.isQrd() && cameraId == Const.CAMERA_FRONT) || params == null || params.get(AUTO_EXPOSURE_LOCK_SUPPORTED) == null){
            return false;
        }

        // The comparison is exact and case-sensitive, so only "true" counts; for example, "TRUE"
        // or "1" returns false.
        return TRUE.equals(params.get(AUTO_EXPOSURE_LOCK_SUPPORTED));
    }

    public  static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params){
        if(params == null || params.get(AUTO_WHITE_BALANCE_LOCK_SUPPORTED) == null){
            return false;
        }
        return TRUE.equals(params.get(AUTO_WHITE_BALANCE_LOCK_SUPPORTED));
    }

    public static boolean isVideoSnapshotSupported(Camera.Parameters mParameters){
        if (mParameters == null || mParameters.get(VIDEO_SNAPSHOT_SUPPORTED) == null) {
            return false;
        }
        return TRUE.equals(mParameters.get(VIDEO_SNAPSHOT_SUPPORTED));
    }

    /**
     * Check if video stabilization available
     * @return true if available, false otherwise.
     */
    public static boolean isVideoStabilizationSupported(Camera.Parameters params) {
        if (params == null || params.get(VIDEO_STABILIZATION_SUPPORTED) == null) {
            return false;
        }
        return TRUE.equals(params.get(VIDEO_STABILIZATION_SUPPORTED));
    }

    public static boolean isCameraHdrSupported(Camera.Parameters params) {
        if (params == null || params.getSupportedSceneModes() == null) {
            return false;
        }
        // HDR is detected as a scene mode named "hdr", not through a dedicated key.
        return isSupported(CameraUtils.SCENE_MODE_HDR, params.getSupportedSceneModes());
    }

    /**
     * Check if Camera metering area supported.
     * @return true if supported, false otherwise.
     */
    @TargetApi(14)
    public static boolean isMeteringAreaSupported(Camera.Parameters params, int mCameraId) {
        // The front camera on the first Models match, and every camera on isQrd devices, report no
        // metering support before params is read.
        if ((Models.isOppoX() && mCameraId == Const.CAMERA_FRONT) || Models.isQrd()) {
            return false;
        }
        // Needs the API flag and at least one metering area; a null params gives false, not an
        // exception.
        return ApiHelper.HAS_CAMERA_METERING_AREA
                && params != null
                && params.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Check if Camera focus area supported.
     * @return true if supported, false otherwise.
     */
    @TargetApi(14)
    public static boolean isFocusAreaSupported(Camera.Parameters params, int mCameraId) {
        // Returns false without reading params when the API flag is off, for the front camera on
        // one Models match, or for one specific model string.
        if (!ApiHelper.HAS_CAMERA_FOCUS_AREA
                || (Models.isOppoX() && mCameraId == Const.CAMERA_FRONT)
                || ("sp7710ga".equals(Models.getModel()))) {
            return false;
        }
        // Areas alone are not enough: auto focus mode must also be listed. For example,
        // getMaxNumFocusAreas() of 1 with focus modes [infinity] returns false.
        return params != null
                && params.getSupportedFocusModes() != null
                && params.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    public static boolean isContinousFocusSupported(Camera.Parameters params) {
        if (params == null || params.getSupportedFocusModes() == null) {
            return false;
        }
        // Only continuous-picture counts; a device listing just continuous-video returns false.
        return isSupported(FOCUS_MODE_CONTINUOUS_PICTURE, params.getSupportedFocusModes());
    }

    public static boolean isDynamicFocusSuppororted(Camera.Parameters params) {
        // True if either continuous-picture or auto is listed, so this is broader than
        // isContinousFocusSupported.
        return (params != null
                && params.getSupportedFocusModes() != null
                && (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,params.getSupportedFocusModes()) 
                    || isSupported(Camera.Parameters.FOCUS_MODE_AUTO,params.getSupportedFocusModes())));
    }

    /**
     * Whether camera app is disabled or not
     */
    @TargetApi(14)
    public static boolean isCameraDisabled(Context context) {
        boolean disabled = false;
        // When the API flag is off, the policy check is skipped and the camera is treated as
        // enabled.
        if (ApiHelper.HAS_GET_CAMERA_DISABLED) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Passing null asks whether any device admin has disabled the camera, not one specific
            // admin component.
            disabled = dpm.getCameraDisabled(null);
        }
        return disabled;
    }

    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
            throws CameraHardwareException, CameraDisabledException {
        // Checking policy first makes a disabled camera surface as CameraDisabledException instead
        // of a hardware failure.
        if (isCameraDisabled(activity)) {
            throw new CameraDisabledException();
        }
        // Opening is delegated to the single CameraHolder instance; hardware failures come back as
        // CameraHardwareException.
        return CameraHolder.instance().getOpen(cameraId);
    }

    /**
     * Whether front camera is supported or not
     */
    @TargetApi(9)
    public static boolean isFrontCameraSupported() {
        // More than one camera is taken to mean a front camera exists; the API flag guards
        // getNumberOfCameras, which needs API level 9.
        return ApiHelper.AFTER_GINGERBREAD
               && (Camera.getNumberOfCameras() > 1);
    }
}
