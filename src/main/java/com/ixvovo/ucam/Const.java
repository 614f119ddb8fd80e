/*
 * Collects fixed strings, caller ids, camera parameter keys and file paths, plus a few defaults
 * that are read from app resources. Because CAMERA_BACK and CAMERA_FRONT are set from
 * CameraHolder.instance(), loading this class creates the CameraHolder singleton and enumerates
 * the cameras. The default getters return built-in fallbacks until initialize runs once with a
 * Context. From then on they return the resource values and the device's total memory. The private
 * constructor and abstract modifier keep the class from being instantiated.
 */
package com.ixvovo.ucam;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import com.ixvovo.ucam.utils.ApiHelper;

/**
 * UCam Const, include camera action, ui action, store current system info
 * <pre>
 * Include:
 * 1. camera action (const)
 * 2. camera default value
 * 3. resource path (texture, frame)
 * </pre>
 */
public abstract class Const {
    private Const() {
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Const string define
    // /////////////////////////////////////////////////////////////////////////////
    public static final String TRUE    = "true";

    public static final String FALSE   = "false";

    public static final String ON      = "on";

    public static final String OFF     = "off";

    public static final String SIZE4x3  = "4x3";

    public static final String SIZE16x9 = "16x9";

    // /////////////////////////////////////////////////////////////////////////////
    // Camera const value, not change!!!
    // /////////////////////////////////////////////////////////////////////////////
    public static final int CALLED_FROM_NOTHING  = -1;

    public static final int CALLED_FROM_MMS      = 0;

    public static final int CALLED_FROM_VISSAGE  = 1;

    public static final int CALLED_FROM_CONTACTS = 2;

    public static final int CALLED_FROM_UPHOTO   = 3;

    public static final int CALLED_FROM_EMAIL    = 4;

    public static final String NOTFOUNDERROR = "NOTFOUNDERROR";

    /**
     * Set once when Const is loaded; -1 when no camera of that facing was found, and never updated
     * afterwards.
     */
    public final static int CAMERA_BACK              = CameraHolder.instance().getBackCameraId();
    public final static int CAMERA_FRONT             = CameraHolder.instance().getFrontCameraId();

    public static final String EXTRA_FRAME_VALUE   = "frame";

    // /////////////////////////////////////////////////////////////////////////////
    // Effect texture and frame path define
    // /////////////////////////////////////////////////////////////////////////////
    public static final String FULL_SIZE_RESOURCE_PATH   = "/data/data/com.ixvovo.ucam/texture/";

    public static final String FULL_SIZE_FRAME_PATH      = "/data/data/com.ixvovo.ucam/frame/";

    // /////////////////////////////////////////////////////////////////////////////
    // Camera preference
    // supported parameters
    // /////////////////////////////////////////////////////////////////////////////
    public static final String PARAM_BRIGHTNESS          = "brightness";

    public static final String PARAM_CONTRAST            = "contrast";

    public static final String PARAM_ISO                 = "iso";

    public static final String PARAM_MAX_ZOOM            = "max-zoom";

    public static final String PARAM_PREVIEW_SIZE        = "preview-size";

    public static final String PARAM_PICTURE_SIZE        = "picture-size";

    public static final String PARAM_RECORD_SIZE        = "record-size";

    public static final String PARAM_SATURATION          = "saturation";

    public static final String PARAM_SHARPNESS           = "sharpness";

    public static final String PARAM_VIDEO_SIZE          = "video-size";

    public static final String PARAM_ZOOM                = "zoom";

    public static final String PARAM_ZOOM_RATIOS         = "zoom-ratios";

    public static final String PARAM_TOUCH_AF_AEC                = "touch-af-aec";

    public static final String PARAM_TOUCH_INDEX_AF              = "touch-index-af";

    public static final String PARAM_TOUCH_INDEX_AEC             = "touch-index-aec";

    public static final String PARAM_EFFECT_GREEN_TINT            = "green-tint";

    /**
     * Exposure default as a string, matching the string form used for camera parameters.
     */
    public static final String EXPOSURE_DEFAULT_VALUE = "0";

    /**
     * Guards initialize so resource defaults and total memory are read only once per process.
     */
    private static boolean sInitialized                = false;

    /**
     * Fallback quality used until initialize replaces it with the resource value.
     */
    private static String sDefaultJpegQuality          = "3";

    // default touch to take picture setting
    private static String sDefaultTouchTakingPicture   = OFF;

    public static String defaultJpegQuality() {
        return sDefaultJpegQuality;
    }

    public static String defaultTouchTakingPicture() {
        return sDefaultTouchTakingPicture;
    }

    private static String sDefaultTimeStamp            = OFF;

    public static String defaultTimeStamp() {
        return sDefaultTimeStamp;
    }

    private static String sDefaultShutterSound = OFF;

    public static String defaultShutterSoundMute() {
        return sDefaultShutterSound;
    }

    /**
     * -1 means initialize has not run yet; after it runs the value comes from
     * getSystemTotalMemory.
     */
    private static long sSystemTotalMemory = -1;

    public static long systemTotalMemory() {
        return sSystemTotalMemory;
    }

    /**
     * Synchronized and one-shot: later calls, even with another Context, change nothing.
     */
    static synchronized void initialize(Context cxt) {
        if (sInitialized == false) {
            Resources resources = cxt.getResources();
            sDefaultJpegQuality = resources.getString(R.string.pref_camera_jpegquality_default);
            sDefaultTouchTakingPicture = resources.getString(R.string.pref_camera_touch_takingpicture_default);
            sDefaultTimeStamp = resources.getString(R.string.pref_camera_timestamp_format_default);
            sDefaultShutterSound = resources.getString(R.string.pref_camera_shuttersoundmute_entry_default);
            sSystemTotalMemory = getSystemTotalMemory(cxt);
            sInitialized = true;
        }
    }

    /**
    * Get total memory of system
    */
    private static long getSystemTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Reads MemoryInfo's totalMem field by name through ApiHelper with 0L passed as the
        // fallback, since that field is not present on every platform level.
        return ApiHelper.getFieldValueifExists(ActivityManager.MemoryInfo.class, "totalMem", mi, 0l);
    }

}
