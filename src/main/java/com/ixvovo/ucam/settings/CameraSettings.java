/*
 * Builds the camera settings screen and picks first-run capture sizes for each shooting mode,
 * based on what the device's Camera.Parameters report. An instance inflates a preference tree
 * through getPreferenceGroup. It then prunes entries and options that the hardware or model can't
 * use, and fills the size, exposure, ISO and range lists from the parameters. The static size
 * helpers choose picture and preview sizes per mode, then apply them to the parameters, save them
 * in ComboPreferences, or both. The size helpers read the camera id set by the most recent
 * constructor call, so an instance must be built for the right camera first. Version stamps in
 * shared preferences drive the upgrade and reset methods, which clear stale stored values.
 */
package com.ixvovo.ucam.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.ISO;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import com.ixvovo.ucam.modules.ModuleCreator;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.thumbnail.BaseImageManager;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.CompatibilityUtil;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettings {
    private static final String TAG = "CameraSettings";
    /**
     * Matches the value String.indexOf returns when the character is absent, as checked by
     * setCameraPreviewSize.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Static, so it is shared by every instance and every static helper. Each constructor call
     * overwrites it, and the size-initialisation methods below query whichever camera was set
     * last.
     */
    private static int mCameraId = 0;

    public static final String VOLUME_MODE_FOCUS = "focus";
    public static final String VOLUME_MODE_SNAP = "snap";
    public static final String VOLUME_MODE_NONE = "none";

    private static float RATIO43 = 3f/4;
    private static float RATIO169 = 9f/16;
    public static final float DEFAULT_CAMERA_BRIGHTNESS = 1.0f;
    public static final int DEFAULT_KDDI_SHAKE_DEGRESS = 20;
    /**
     * Compared with the value stored under KEY_VERSION in the global store by upgradeOldVersion;
     * any other stored value triggers an upgrade pass.
     */
    public static final int CURRENT_VERSION = 3;

    /**
     * Stamped under KEY_LOCAL_VERSION by upgradeLocalPreferences and upgradeEffectPreferences; a
     * stored value other than 5 makes them apply their clearing rules.
     */
    public static final int CURRENT_LOCAL_VERSION = 5;
    /**
     * Default string for KEY_EXPOSURE, used both as the stored default and as readExposure's
     * fallback; it is compensation index 0.
     */
    public static final String EXPOSURE_DEFAULT_VALUE = "0";

    /**
     * The KEY_ strings are the names values are stored under, and also the keys matched by
     * findPreference and removePreference, so renaming one leaves values saved under the old name
     * behind.
     */
    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_GOTO_UPHOTO_SETTINGS = "sf_pref_goto_uphoto_settings_key";
    public static final String KEY_RATE_ME = "sf_pref_rate_me_key";
    public static final String KEY_OTHER_ABOUTUS = "sf_pref_aboutus_key";
    public static final String KEY_OTHER_FEEDBACK = "sf_pref_feedback_key";
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";
    public static final String KEY_CAMERA_HDR = "pref_camera_hdr_key";
    public static final String KEY_CAMERA_FIRST_USE_HINT_SHOWN = "pref_camera_first_use_hint_shown_key";
    public static final String KEY_PICSIZE = "pref_camera_picsize_key";
    public static final String KEY_PICTURE_SIZE = "pref_camera_picturesize_key";
    public static final String KEY_EDIT_KEY = "pref_uphoto_picture_size_key";
    public static final String KEY_JPEG_QUALITY = "pref_camera_jpegquality_key";
    public static final String KEY_REVISE_ORIENTATION = "sf_pref_revise_orientation_key";
    public static final String KEY_FIRST_LAUNCH = "key_first_launch";
    public static final String KEY_TOUCH_TAKING_PICTURE = "sf_pref_camera_touch_takingpicture_key";
    public static final String KEY_ZOOM_OPERATION_TYPE = "sf_pref_zoom_operation_type_key";
    public static final String KEY_BRIGHTNESS = "pref_camera_brightness_key";
    public static final String KEY_PREVIEW_SIZE = "pref_camera_previewsize_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    public static final String KEY_METERING = "pref_camera_metering_key";
    public static final String KEY_TIME_STAMP_FORMAT = "sf_pref_camera_timsstamp_format_key";
    public static final String KEY_SHUTTER_SOUND_MUTE = "sf_pref_camera_shuttersoundmute_key";
    public static final String KEY_VOLUME_KEYS_CUSTOM = "sf_pref_camera_volumekey_custom_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
    public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";
    public static final String KEY_VIDEO_FLASH_MODE = "pref_camera_video_flashmode_key";
    public static final String KEY_WHITE_BALANCE = "pref_camera_whitebalance_key";
    public static final String KEY_ISO = "pref_camera_iso_key";
    public static final String KEY_SCENE_MODE = "pref_camera_scenemode_key";
    public static final String KEY_COLOR_EFFECT = "pref_camera_coloreffect_key";
    public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";
    public static final String KEY_VIDEO_FRAME_SIZE = "pref_video_framesize_key";
    public static final String KEY_VIDEO_EFFECT = "pref_video_effect_key";
    public static final String KEY_VIDEO_TIME_LAPSE_FRAME_INTERVAL = "pref_video_time_lapse_frame_interval_key";
    public static final String KEY_VIDEO_FIRST_USE_HINT_SHOWN = "pref_video_first_use_hint_shown_key";
    public static final String KEY_SATURATION = "pref_camera_saturation_key";
    public static final String KEY_CONTRAST = "pref_camera_contrast_key";
    public static final String KEY_SHARPNESS = "pref_camera_sharpness_key";
    public static final String KEY_ANTIBANDING = "pref_camera_antibanding_key";
    public static final String KEY_AS_SYSTEMBRIGHTNESS = "sf_pref_camera_screen_assystembrightness_key";
    public static final String KEY_CAMERA_DISPLAY_ORIENTATION = "sf_pref_camera_display_orientation_key";
    public static final String KEY_CAMERA_FRONT_DATA_MIRROR = "sf_pref_camera_front_data_mirror_key";
    public static final String KEY_CAMERA_PREVIEW_ROTATE = "sf_pref_camera_preview_rotate_key";
    public static final String KEY_SCREEN_BRIGHTNESS = "sf_pref_camera_screen_brightness_key";
    public static final String KEY_STARTUP_SCREEN = "pref_camera_startup_screen_key";
    public static final String KEY_DELAY_CAPTURE = "sf_pref_camera_delaycapture_key";
    public static final String KEY_TOUCH_AF_AEC = "pref_camera_touchafaec_key";
    public static final String KEY_VIDEO_MUTE = "pref_video_mute_key";
    public static final String KEY_GRANT_PERMISSION = "sf_pref_grant_permission";
    public static final String KEY_INIT_PARAM = "pref_camera_initparam_key";
    public static final String KEY_APP_UPDATE = "sf_pref_app_update_key";
    public static final String KEY_APP_UPDATE_ONOFF = "sf_pref_app_update_onoff_key";
    public static final String KEY_UMENG_PUSH_MESSAGE_ONOFF = "sf_pref_xiaomi_push_message_onoff_key";
    public static final String KEY_CAMERA_FACE_DETECT = "sf_pref_camera_face_detect_key";
    public static final String KEY_FACE_DETECTION_SMILE = "sf_pref_face_detect_smile";
    public static final String KEY_FACE_DETECTION_BLINK = "sf_pref_face_detect_blink";

    public static final String KEY_KDDI_SHAKE_ONOFF = "sf_pref_kddi_shake_onoff_key";
    public static final String KEY_KDDI_SHAKE_ADJUST = "sf_pref_kddi_shake_adjust_key";
    public static final String KEY_BROUT_CAPTURE = "sf_pref_camera_broutcapture_key";
    public static final String KEY_QUICK_CAPTURE = "sf_pref_camera_quickcapture_key";
    public static final String KEY_DYNAMIC_FOCUS = "sf_pref_camera_dynamicfocus_key";
    public static final String KEY_CAMERA_OTHER_SETTINGS = "sf_camera_other_settings";
    public static final String KEY_LAUNCH_NORMAL_MODULE = "sf_pref_launch_normal_module_key";
    public static final String KEY_KDDI_PUSH_MAKER_ONOFF = "sf_pref_kddi_push_maker_onoff_key";


    public static final String KEY_TAPNOW_TERMINATE = "sf_pref_tapnow_termination_key";
    public static final String KEY_TAPNOW_ABOUTEULA = "sf_pref_tapnow_abouteula_key";
    public static final String KEY_CONFIRM_NETWORK_PERMISSION = "key_confirm_network_permission";

    public static final String KEY_BURST_FRAMERATE = "sf_pref_burst_framerate_key";
    public static final String KEY_BURST_FRAMECOUNT = "sf_pref_burst_framecount_key";

    public static final String KEY_GIF_MODE_PIC_SIZE = "pref_gif_mode_pic_size_key";
    public static final String KEY_GIF_MODE_NUM_SIZE = "pref_gif_mode_pic_number_key";

    public static final String KEY_QCAMERA_HDR = "pref_qcamera_hdr_key";
    public static final String KEY_QCAMERA_ZSL = "pref_qcamera_zsl_key";

    public static final String KEY_RESOURCE_DOWNLOAD = "sf_pref_resource_download_key";
    public static final String KEY_UCAM_SELECT_PATH = "sf_pref_ucam_select_path_key";
    public static final String KEY_MOPITA_UNREGISTRATION = "sf_pref_mopita_subcription_key";
    public static final String KEY_KDDI_VERSION_INFO = "key_show_kddi_version_info";
    public static final String KEY_KDDI_PUSH_MAHER_SHOW = "key_kddi_push_maker_show";
    public static final String KEY_ANTI_VIBRATE = "sf_pref_camera_antivibrate_key";
    public static final String KEY_RESET_SETTING = "sf_pref_reset_settings_key";
    public static final String KEY_SWITCH_COUNT = "key_switch_count";
    public static final String KEY_SN_LICENSE_CHECK = "sf_pref_sn_license_check";
    public static final String KEY_SPLIT_LINE = "sf_pref_camera_splitline_key";
    public static final String KEY_PURCHASE_PRO_VERSION = "sf_pref_purchase_pro_version_key";

    /**
     * One entry per camera; only its length is read here, to decide whether a camera switcher is
     * offered.
     */
    private final CameraHolder.CameraInfo[] mCameraInfo;
    private final Context mContext;
    /**
     * May be null, in which case getPreferenceGroup skips all filtering and returns the inflated
     * group unpruned.
     */
    private final Parameters mParameters;

    /**
     * Also sets the shared static camera id, so creating a settings object for one camera changes
     * which camera the static size helpers query.
     */
    public CameraSettings(Activity activity, Parameters parameters,
                          int cameraId, CameraHolder.CameraInfo[] cameraInfo) {
        mContext = activity;
        mParameters = parameters;
        mCameraId = cameraId;
        mCameraInfo = cameraInfo;
    }

    public static int getCameraId() {
        return mCameraId;
    }

    /**
     * Inflates the preference XML and, only when camera parameters exist, prunes and fills it for
     * this camera through initPreference before handing it back.
     */
    public PreferenceGroup getPreferenceGroup(int preferenceRes) {
        PreferenceInflater inflater = new PreferenceInflater(mContext);
        PreferenceGroup group =
                (PreferenceGroup) inflater.inflate(preferenceRes);
        if (mParameters != null) {
            initPreference(group);
        }
        return group;
    }

    @SuppressLint("NewApi")
    public static String getDefaultVideoQuality(int cameraId, String defaultQuality) {
        if (!ApiHelper.HAS_FINE_RESOLUTION_QUALITY_LEVELS
                || !CamcorderProfile.hasProfile(cameraId, Integer.valueOf(defaultQuality))) {
            return Integer.toString(CamcorderProfile.QUALITY_HIGH);
        }
        return defaultQuality;
    }

	/**
	 * Chooses the default picture size string in stages. The first build check takes a fixed size
	 * per front or back camera. Otherwise the first supported size whose ratio lies within that
	 * size's own tolerance of default_ratio is taken. If still null, the first non-null supported
	 * size is used, and finally the size currently held in the parameters.
	 */
	private static String initOtherNormalPictureSize(List<ResolutionSize> picsizelist, double default_ratio, Parameters parameters, int id) { 
    	String picture_size = null; 
    	if (Build.isPepper()) { 
    		//default picture size for Pepper
    		if (mCameraId == Const.CAMERA_FRONT) { 
    			// When the id is neither front nor back, picture_size stays null and the fallbacks
    			// below decide.
    			picture_size = "2592x1944";
    		} else if (mCameraId == Const.CAMERA_BACK) { 
    			picture_size = "4224x3000";
    		} 
    	} else { 
    		if (picsizelist != null) { 
    			for (ResolutionSize size: picsizelist) {
    				// The tolerance comes from each candidate's getMaxRatioDelta, so it can differ
    				// per size; the first match in list order wins, so list order decides among
    				// sizes of the right shape.
    				if (size!= null && Math.abs(size.mRatio - default_ratio) < size.getMaxRatioDelta()) { 
    					picture_size = size.toString();
    					break; 
    				}
    			} 
    		}
    	} 
    	// Reached when no fixed size applied or no size had the wanted ratio; this fallback
    	// ignores ratio entirely.
    	if (picture_size == null) {
    		if (picsizelist != null && picsizelist.size() > 0) { 
    			for (int i = 0; i < picsizelist.size(); i++ ) { 
    				ResolutionSize size = picsizelist.get(i); 
    				if (size!= null) { 
    					picture_size =size.toString(); 
    					break; 
    				} 
    			} 
    		} 
    		if (picture_size== null) { 
    			// Last resort is the size already set in the parameters, used when the list is
    			// empty or all its entries are null.
    			ResolutionSize current = PictureSize.instance(mCameraId).get(parameters);
    			if (current != null) {
    				picture_size = current.toString();
    			}
    		}
    	} 
    	return picture_size; 
    }

	/**
	 * Sets the first-run picture size for the normal module. It picks a size string, applies it to
	 * the parameters through PictureSize, and saves it under KEY_PICTURE_SIZE with a synchronous
	 * commit. Nothing happens when the camera reports no supported list.
	 */
	public static void initialNormalPictureSize(Context context,
			Parameters parameters, int id) {
		List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId)
				.getSupported(parameters);
		if (picsizelist != null) {
			String picture_size = null;
			double default_ratio;
			// The resource default picks the target shape: "4x3" gives 4/3 ≈ 1.333, and any other
			// value gives 16/9 ≈ 1.778.
			if (context.getString(R.string.pref_camera_picsize_default)
					.equals("4x3")) {
				default_ratio = 4.0 / 3;
			} else {
				default_ratio = 16.0 / 9;
			}
			// The first build check and one model string skip ratio matching and take the head of
			// the supported list as it is.
			if (!Build.isSourceNext()&&!"QRD_8625DSDS".equals(Models.getModel())) {
				picture_size = initOtherNormalPictureSize(picsizelist, default_ratio, parameters, id);
			} else {
				if (picsizelist.get(0) != null)
					picture_size = picsizelist.get(0).toString();
			}
			
			LogUtils.debug(TAG, "init picture size = " + picture_size);
			PictureSize.instance(mCameraId).set(parameters, new ResolutionSize(picture_size));
			// commit writes synchronously, so the stored size is in place by the time this method
			// returns.
			SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
			editor.putString(CameraSettings.KEY_PICTURE_SIZE, picture_size);
			editor.commit();
		}
	}
    
    /**
     * Bounds for the pip, panorama and gif searches: 320x240 is the lower limit, 1280x720 the pip
     * upper limit, and twice QVGA (640x480) the panorama and gif upper limit.
     */
    private static final int QVGA_WIDTH = 320;
    private static final int QVGA_HEIGHT = 240;
    private static final int HD_WIDTH = 1280;
    private static final int HD_HEIGHT = 720;

	/**
	 * Chooses a picture size for picture-in-picture capture, applies it to the parameters, and
	 * saves it under KEY_PICTURE_SIZE. Candidates are supported sizes between 320x240 and 1280x720
	 * (640x480 on three model strings) that share a ratio with some preview size no larger than
	 * themselves. Among those, the first one near the screen's height-to-width ratio wins.
	 */
	public static void initialPipPictureSize(Context context,
    		                                 Parameters parameters) {
    	List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId)
				.getSupported(parameters);
		if (picsizelist != null) {
			ResolutionSize minimum = new ResolutionSize(QVGA_WIDTH, QVGA_HEIGHT);
			ResolutionSize maximum = new ResolutionSize(HD_WIDTH, HD_HEIGHT);
			if("SH_12C".equals(Models.getModel()) || "msm8x30".equals(Models.getModel()) || "IS12SH".equals(Models.getModel())) {
				maximum = new ResolutionSize(640, 480);
			}
			List<ResolutionSize> orderedSizes = CommentUtils.getOrderedSizes(picsizelist);
			List<ResolutionSize> imgsizes = CommentUtils.filterSizeItem(orderedSizes, minimum, maximum);
			ResolutionSize imgsize = null;
			String picture_size = null;
			List<ResolutionSize> previewsizelist = new ArrayList<ResolutionSize>();
			if (imgsizes.size() > 0) {
				for (ResolutionSize imgsz : imgsizes) {
					for (ResolutionSize preview : PreviewSize.instance(mCameraId).getSupported(parameters)) {
						// Exact float equality of ratios is required. A picture size is added once
						// for every preview size it matches, which repeats entries but keeps their
						// order for the search below.
						if ((imgsz.mRatio == preview.mRatio)
								&& (imgsz.width >= preview.width)
								&& (imgsz.height >= preview.height)) {
							previewsizelist.add(imgsz);
						}
					}
				}
			}
			
			if (previewsizelist != null) {
				// find the size whose ratio is closest to the screen
				double default_ratio = (double)PreviewFrameLayout.mMetrics.heightPixels / PreviewFrameLayout.mMetrics.widthPixels;
	        	for (ResolutionSize size: previewsizelist) {
	        		if (Math.abs(size.mRatio - default_ratio) < size.getMaxRatioDelta()) {
	        			imgsize = size;
	        			break; 
	        		}
	        	}
			}
			// Fallback order: the first in-range size whether or not it matched a preview,
			// otherwise the last entry of the full ordered list.
			if(imgsize == null) {
				if(imgsizes != null && imgsizes.size() > 0) {
					imgsize = imgsizes.get(0);
				}
				else {
					imgsize = orderedSizes.get(orderedSizes.size() - 1);	// Can't find suite size
				}
			}
			
			// A model override forces 640x480 on the back camera after all selection, so it wins
			// over the search result.
			if("M040".equals(Models.getModel())&&mCameraId == Const.CAMERA_BACK)
			{
				imgsize = new ResolutionSize(640,480);
			}
			
			// Saved as "WxH", the same form setCameraPreviewSize and ResolutionSize parsing
			// expect.
			picture_size = imgsize.width + "x" + imgsize.height;
			
			LogUtils.debug(TAG, "init pip picture size = " + imgsize.width + "x" + imgsize.height);
			PictureSize.instance(mCameraId).set(parameters, imgsize);
			SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
			editor.putString(CameraSettings.KEY_PICTURE_SIZE, picture_size);
			editor.commit();
		}
    }
    
    /**
     * Works like the pip search but with a 640x480 to 1920x1080 window and no preview-ratio
     * pairing. The first in-range size within tolerance of the given screenRatio is applied and
     * saved; failing that, the first in-range size, then the last ordered size.
     */
    public static void initialIDPhotoPictureSize(Context context,
			Parameters parameters, double screenRatio) {
		List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId)
				.getSupported(parameters);
		if (picsizelist != null) {
			ResolutionSize minimum = new ResolutionSize(640, 480);
			ResolutionSize maximum = new ResolutionSize(1920, 1080);
			List<ResolutionSize> orderedSizes = CommentUtils.getOrderedSizes(picsizelist);
			List<ResolutionSize> imgsizes = CommentUtils.filterSizeItem(
					orderedSizes, minimum, maximum);
			ResolutionSize imgsize = null;
			String picture_size = null;
			List<ResolutionSize> previewsizelist = new ArrayList<ResolutionSize>();
			if (imgsizes != null) {
				previewsizelist.addAll(imgsizes);
			}
			
			if (previewsizelist != null) {
				// find the widescreen size closest to screen
	        	for (ResolutionSize size: previewsizelist) {
	        		if (size!= null && Math.abs(size.mRatio - screenRatio) < size.getMaxRatioDelta()) {
	        			imgsize = size;
	        			break; 
	        		}
	        	}
			}
			if(imgsize == null) {
				if(imgsizes != null && imgsizes.size() > 0) {
					imgsize = imgsizes.get(0);
				}
				else {
					imgsize = orderedSizes.get(orderedSizes.size() - 1);	// Can't find suite size
				}
			}
			
			picture_size = imgsize.width + "x" + imgsize.height;
			
			LogUtils.debug(TAG, "init idphoto picture size = " + imgsize.width + "x" + imgsize.height);
			PictureSize.instance(mCameraId).set(parameters, imgsize);
			SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
			editor.putString(CameraSettings.KEY_PICTURE_SIZE, picture_size);
			editor.commit();
		}
	}

    /**
     * Chooses a 4:3 picture size for the scenery module and saves it under KEY_PICTURE_SIZE.
     * Unlike the normal, pip and ID photo initialisers, it does not write the size into the
     * parameters.
     */
    public static void initialSceneryPictureSize(Context context, Parameters parameters) {
		List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId)  .getSupported(parameters);
		if (picsizelist != null) {
			ResolutionSize size = null;

			// With the full-size build flag the head of the 4:3 list is used; otherwise
			// CommentUtils picks a single 4:3 size by its own rule.
			if (Build.UCAM_FULL_SIZE.isOn()) {
				List<ResolutionSize> list43 = CommentUtils.getOnly43PictureSizeList(picsizelist);
				if (list43 != null && list43.size() > 0) {
					size = list43.get(0);
				}
			} else {
				size = CommentUtils.getOnly43PictureSize(picsizelist);
			}
			
			// Neither path found a 4:3 size, so the size already in the parameters is kept.
			if(size == null ){
				size = PictureSize.instance(mCameraId).get(parameters);
			}
			
			// Model overrides run after selection and replace whatever was found, including the
			// current-size fallback.
			if ("msm8x30".equals(Models.getModel())) {
				if (mCameraId == Const.CAMERA_FRONT) {
					size = new ResolutionSize("640x480");
				} else {
					size = new ResolutionSize("800x600");
				}
			}
			else if("M040".equals(Models.getModel())&&mCameraId == Const.CAMERA_BACK)
			{
				size = new ResolutionSize("640x480");
			}
			
			if ("sp7710ga".equals(Models.getModel())) {
				size = new ResolutionSize("640x480");
			}
			
			String picture_size = size.width + "x" + size.height;
			LogUtils.debug(TAG, "init scenery picture size is " + size.width + "x" + size.height);

			SharedPreferences.Editor editor = ComboPreferences.get(context)
					.edit();
			editor.putString(CameraSettings.KEY_PICTURE_SIZE, picture_size);
			editor.commit();

		}
	}


    /**
     * Picks a picture size for the filter (GL) module from the 4:3 or 16:9 subset and applies it
     * to the parameters only; nothing is saved. ratio must be non-null, and any value other than
     * "16:9" selects 4:3.
     */
    public static void initialFilterPictureSize(Parameters parameters, String ratio) {
    	List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId).getSupported(parameters);
    	if (picsizelist != null) {
			ResolutionSize size = null;

			// Sizes whose longer side reaches the GL maximum texture size are rejected below, so
			// the frame fits in a single texture.
			int mTextureMaxSize = MagiclensGlRenderData.getInstance().getMaxTextureSize();
			List<ResolutionSize> list = null;
			if (ratio.equals("16:9")) {
				list = CommentUtils.getOnly169PictureSizeList(picsizelist);
			}
			else {
				list = CommentUtils.getOnly43PictureSizeList(picsizelist);
			}
			
			if (list.size() >= 1) {
			    // Pixel-count cap stepped by total memory. Above 3*1024*1024 or above 2*1024*1024
			    // the cap is 6*1024*1024 pixels, above 1*1024*1024 it is 4*1024*1024, and
			    // otherwise 2*1024*1024. For example, with a 6,291,456 cap, 3264x2448 (7,990,272
			    // px) is skipped, and 2592x1944 (5,038,848 px) is taken if its 2592 side is under
			    // the texture limit.
			    int maxtt=2 * 1024 *1024;
			    
			    if(CompatibilityUtil.getTotalMem() > 3 * 1024 *1024)
			        maxtt=6* 1024 *1024;
			    else if(CompatibilityUtil.getTotalMem() > 2 * 1024 *1024)
			        maxtt=6* 1024 *1024;
			    else if(CompatibilityUtil.getTotalMem() > 1 * 1024 *1024)
			        maxtt=4* 1024 *1024;
			    System.out.println("jdoe mem="+CompatibilityUtil.getTotalMem()+" size="+maxtt);      
                // The first size in list order that passes both limits wins, so list order decides
                // among several that fit.
                for (ResolutionSize impsize : list) {
                    if (Math.max(impsize.width, impsize.height) >= mTextureMaxSize // Max side is larger than MaxSideLength make ANR with highly possibility
                            || impsize.width * impsize.height > maxtt) {
                        continue;
                    }
                    size = impsize;
                    break;
                }
				// Falls back to the last listed size, but rechecks only its longer side against
				// the texture limit, not the memory cap.
				if (size == null) {
					size = list.get(list.size() - 1);
					if (Math.max(size.width, size.height) >= mTextureMaxSize) { // Max side is larger than MaxSideLength
																				// make ANR with highly possibility
						size = null;
					}
				}

				if (size == null) {
				    // no size fits: the null dereference is caught and logged
		            try{
					size.width = 1;
		            }catch(NullPointerException err){
                        Log.e(TAG, "Filter picsize too large");
                        err.printStackTrace();
		            }
					// Returning here leaves whatever picture size the parameters already held.
					return;
				}
				parameters.setPictureSize(size.width, size.height);
			}
    	}
    }

    /**
     * Same selection as the filter initialiser, but with a caller-given limit on the longer side
     * and no memory cap. The test is >= max, so with max 2048 both 2592x1944 and 2048x1536 are
     * skipped, and 1600x1200 is taken if listed. It applies to the parameters only.
     */
    public static void initialPictureSizeWithMax(Parameters parameters, String ratio, int max) {
    	List<ResolutionSize> picsizelist = PictureSize.instance(mCameraId).getSupported(parameters);
    	if (picsizelist != null) {
			ResolutionSize size = null;
			List<ResolutionSize> list = null;
			if (ratio.equals("16:9")) {
				list = CommentUtils.getOnly169PictureSizeList(picsizelist);
			}
			else {
				list = CommentUtils.getOnly43PictureSizeList(picsizelist);
			}
			
			if (list.size() >= 1) {
				for (ResolutionSize impsize : list) {
					if (Math.max(impsize.width, impsize.height) >= max // Max side is larger than MaxSideLength
																		// make ANR with highly possibility
						) {
						continue;
					}
					size = impsize;
					if(size!=null)
						break;
				}
				// The fallback checks the last listed entry against the same side limit; if that
				// fails, the method returns without touching the parameters.
				if (size == null) {
					size = list.get(list.size() - 1);
					if (Math.max(size.width, size.height) >= max) { // Max side is larger than MaxSideLength
																				// make ANR with highly possibility
						size = null;
					}
				}

				if (size == null) {
                    // no size fits: the null dereference is caught and logged
		            try{
					size.width = 1;
		            }catch(NullPointerException err){
                        Log.e(TAG, "Filter picsize too large");
                        err.printStackTrace();
		            }
					return;
				}
				parameters.setPictureSize(size.width, size.height);
			}
    	}
    }

    /**
     * Picks the panorama preview size from supported preview sizes between 320x240 and 640x480,
     * applies it through PreviewSize, and saves it under KEY_PREVIEW_SIZE.
     */
    public static void initialPanoramaPreviewSize(Context context,
	            	Parameters parameters) {
    	List<ResolutionSize> picsizelist = PreviewSize.instance(mCameraId).getSupported(parameters);
		if (picsizelist != null) {
			ResolutionSize minimum = new ResolutionSize(QVGA_WIDTH,
					QVGA_HEIGHT);
			ResolutionSize maximum = new ResolutionSize(QVGA_WIDTH * 2,
					QVGA_HEIGHT * 2);
			List<ResolutionSize> orderedSizes = CommentUtils
					.getOrderedSizes(picsizelist);
			List<ResolutionSize> previewSizes = CommentUtils.filterSizeItem(
					orderedSizes, minimum, maximum);
			ResolutionSize preivewSize = null;

			if (previewSizes.size() > 0) {
				// Low-memory devices and one model take the last in-range entry, the rest take the
				// first; which end is smaller depends on the order CommentUtils.getOrderedSizes
				// returns.
				if (Models.isSmallMemoryDevice()|| "GT_S6358".equals(Models.getModel())) {
					preivewSize = previewSizes.get(previewSizes.size() - 1);
				} else {
					preivewSize = previewSizes.get(0);
				}
			} else {
				// With nothing in range, the size whose area is closest to 640*480 = 307,200 is
				// chosen, starting from the current preview size. For example, starting from
				// 1280x720 (921,600, off by 614,400), 800x480 (384,000, off by 76,800) replaces
				// it, and only a strictly closer area replaces it again.
				int dvalue = 640 * 480;
				preivewSize = PreviewSize.instance(mCameraId).get(parameters);
				for (ResolutionSize r : orderedSizes) {
					if (Math.abs(r.width * r.height - dvalue) < Math
							.abs(preivewSize.width * preivewSize.height
									- dvalue)) {
						preivewSize = r;
					}
				}
			}
			LogUtils.debug(TAG,"init panorama preview size = " + preivewSize.width + "x" + preivewSize.height);
			PreviewSize.instance(mCameraId).set(parameters, preivewSize);
			SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
			editor.putString(CameraSettings.KEY_PREVIEW_SIZE, preivewSize.width + "x" + preivewSize.height);
			editor.commit();
		}
	}
    
    /**
     * Picks a 4:3 preview size for the gif module between 320x240 and 640x480 and only saves it
     * under KEY_PREVIEW_SIZE. The parameters are left unchanged here.
     */
    public static void initialGifPreviewSize(Context context, Parameters parameters) {
    	List<ResolutionSize> picsizelist = PreviewSize.instance(mCameraId).getSupported(parameters);
		if (picsizelist != null) {
			picsizelist = CommentUtils.getOnly43PictureSizeList(picsizelist);
			if(picsizelist != null){
				ResolutionSize minimum = new ResolutionSize(QVGA_WIDTH,
						QVGA_HEIGHT);
				ResolutionSize maximum = new ResolutionSize(QVGA_WIDTH * 2,
						QVGA_HEIGHT * 2);
				List<ResolutionSize> orderedSizes = CommentUtils
						.getOrderedSizes(picsizelist);
				List<ResolutionSize> previewSizes = CommentUtils.filterSizeItem(
						orderedSizes, minimum, maximum);
				ResolutionSize preivewSize = null;
	
				// Same end-of-list rule as the panorama method for low-memory devices; with no
				// in-range size, the current preview size is stored unchanged.
				if (previewSizes.size() > 0) {
					if (Models.isSmallMemoryDevice()) {
						preivewSize = previewSizes.get(previewSizes.size() - 1);
					} else {
						preivewSize = previewSizes.get(0);
					}
				} else {
					preivewSize = PreviewSize.instance(mCameraId).get(parameters);
				}
				LogUtils.debug(TAG,"init gif preview size = " + preivewSize.width + "x" + preivewSize.height);
				SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
				editor.putString(CameraSettings.KEY_PREVIEW_SIZE, preivewSize.width + "x" + preivewSize.height);
				editor.commit();
			}
		}
	}

    /**
     * Parses a "WxH" preview size and applies the first matching supported size.
     */
    public static boolean setCameraPreviewSize(String previewSize, List<ResolutionSize> supported, Camera.Parameters parameters) {
        // Requires an exact width and height match. For "640x480", indexOf gives 3, so width 640
        // and height 480 are parsed. A string without 'x' returns false, and non-numeric parts
        // make parseInt throw. Only the first matching supported size is applied.
        boolean hasSet = false;
        int pos = previewSize.indexOf('x');
        if (pos != NOT_FOUND) {
            int videoWidth = Integer.parseInt(previewSize.substring(0, pos));
            int videoHeight = Integer.parseInt(previewSize.substring(pos + 1));

            for (ResolutionSize size : supported) {
                if (size.width == videoWidth && size.height == videoHeight) {
                    PreviewSize.instance(mCameraId).set(parameters, size);
                    hasSet = true;
                    break;
                }
            }
        }
        return hasSet;
    }


	/**
	 * Prunes and fills the inflated group for the current camera. Model-specific removals come
	 * first, then the picture size list, then each option list filtered against what the
	 * parameters support, and finally the feature switches. Removing a key that isn't present is
	 * harmless, since removePreference just returns false.
	 */
	private void initPreference(PreferenceGroup group) {
        // Per-model removals run before any list building, so a key removed here is skipped by the
        // later findPreference checks.
        if ("X907".equalsIgnoreCase(Models.getModel()) && ApiHelper.AFTER_ICS
        		&& mCameraId == Const.CAMERA_FRONT) {
        	removePreference(group, KEY_COLOR_EFFECT);
            removePreference(group, KEY_SCENE_MODE);
            removePreference(group, KEY_WHITE_BALANCE);
            removePreference(group, KEY_EXPOSURE);
            removePreference(group, KEY_CONTRAST);
            removePreference(group, KEY_SATURATION);
            removePreference(group, KEY_SHARPNESS);
        }

        if ("N1T".equalsIgnoreCase(Models.getModel())) {
            removePreference(group, KEY_COLOR_EFFECT);

            removePreference(group, KEY_EXPOSURE);
            removePreference(group, KEY_CONTRAST);
            removePreference(group, KEY_SATURATION);
            removePreference(group, KEY_SHARPNESS);
        }
        
        if ("QRD_8625DSDS".equalsIgnoreCase(Models.getModel())) {
            removePreference(group, KEY_SHARPNESS);
        }

        if ("HTL21".equals(Models.getModel())
        		&& mCameraId == Const.CAMERA_FRONT) {
        	removePreference(group, KEY_DYNAMIC_FOCUS);
            removePreference(group, KEY_TOUCH_AF_AEC);
        }
        
        if ("HUAWEI_C8812".equals(Models.getModel())) {
        	 removePreference(group, KEY_DYNAMIC_FOCUS);
             removePreference(group, KEY_TOUCH_AF_AEC);
        }
        
        if ("IS12F".equals(Models.getModel())||"P_07D".equals(Models.getModel())
        		||"SC_03D".equals(Models.getModel())||"IS06".equals(Models.getModel())||("HUAWEI_C8812".equals(Models.getModel()))) {
        	removePreference(group, KEY_CONTRAST);
            removePreference(group, KEY_SATURATION);
            removePreference(group, KEY_SHARPNESS);
        }

        if (("N_07D".equals(Models.getModel()) || "U8860".equals(Models.getModel())) && mCameraId == Const.CAMERA_FRONT) {
        	removePreference(group, KEY_CONTRAST);
            removePreference(group, KEY_SATURATION);
            removePreference(group, KEY_SHARPNESS);
        }
        
        if ("SM_N900S".equals(Models.getModel())) {
        	removePreference(group, KEY_SATURATION);
            removePreference(group, KEY_SHARPNESS);
        }
        
        if(("ISW13HT".equals(Models.getModel())||"DOOV_D9".equals(Models.getModel())
        		||"DOOV_D50".equals(Models.getModel())||"M031".equals(Models.getModel())
        		||"M040".equals(Models.getModel()))
        		&&mCameraId == Const.CAMERA_FRONT) {
        	removePreference(group, KEY_EXPOSURE);
        }
        if ("IS06".equals(Models.getModel())) {
        	removePreference(group, KEY_ISO);
        }
        
        // Picture size entries depend on the aspect stored under KEY_PICSIZE, so that preference
        // must be present whenever KEY_PICTURE_SIZE is.
        ListPreference pref = (ListPreference) group
                .findPreference(KEY_PICTURE_SIZE);
        ListPreference picsizePref = (ListPreference) group.findPreference(KEY_PICSIZE);
        if (pref != null) {
            List<ResolutionSize> supported = PictureSize.instance(mCameraId).getSupported(mParameters);

            ArrayList<String> selectedlist = new ArrayList<String>();

            // A camera offering fewer than two picture sizes gets no picture size choice at all.
            if (supported == null || supported.size() < 2) {
                removePreference(group, pref.getKey());
            } else {
                // First pass: counts the 16:9 sizes and the distinct sizes that fit the chosen
                // aspect, so the entry arrays can be sized exactly.
                int size1 = 0;
                int wide169 = 0;
                for (ResolutionSize size : supported) {
                    if (size.is16x9()) {
                        wide169++;
                    }
                    if ("4x3".equals(picsizePref.getValue())) {
                        if (isFrontCameraMi2s()) {
                            if (size.is4x3() && !selectedlist.contains(size.getSizeString())) {
                                selectedlist.add(size.getSizeString());
                                size1++;
                            }
                        } else if (size.width * size.height / 10000f > 95f && size.is4x3()
                            && !selectedlist.contains(size.getSizeString())) {
                        	selectedlist.add(size.getSizeString());
                            size1++;
                        }
                    } else {
                        if (size.is16x9() && !selectedlist.contains(size.getSizeString())) {
                        	selectedlist.add(size.getSizeString());
                            size1++;
                        }
                    }
                }
                boolean isHasHD = true;
                // With fewer than two 16:9 sizes, the 16:9 option is hidden through AppConfig and
                // the aspect is forced to 4x3. The count is then redone under the 4:3 rules,
                // because the first pass may have counted 16:9 sizes.
                if (wide169 < 2) {
                    isHasHD = false;
                    picsizePref.setValue("4x3");
                    AppConfig.getInstance().setmIs16x9Visiable(false);
                } else {
                    isHasHD = true;
                    AppConfig.getInstance().setmIs16x9Visiable(true);
                }
                if (!isHasHD) {
                    size1 = 0;
                    selectedlist.clear();
                    for (ResolutionSize size : supported) {
                        if (isFrontCameraMi2s()) {
                            if (size.is4x3() && !selectedlist.contains(size.getSizeString())) {
                                selectedlist.add(size.getSizeString());
                                size1++;
                            }
                        } else if (size.width * size.height / 10000f > 95f && size.is4x3()
                            && !selectedlist.contains(size.getSizeString())) {
                        	selectedlist.add(size.getSizeString());
                            size1++;
                        }
                    }
                }
                // Second pass fills the arrays using the same conditions as the count. If the two
                // passes ever diverge, the arrays end up too short or with null slots.
                CharSequence[] entries = new CharSequence[size1];
                CharSequence[] entryValues = new CharSequence[size1];
                size1 = 0;
                selectedlist.clear();
                for (ResolutionSize size : supported) {
                    if ("4x3".equals(picsizePref.getValue())) {
                        if (isFrontCameraMi2s()) {
                            if (size.is4x3() && !selectedlist.contains(size.getSizeString())) {
                            	selectedlist.add(size.getSizeString());
                                entryValues[size1] = size.toString();
                                entries[size1] = size.toDisplayString();
                                size1++;
                            }
                        } else if (size.width * size.height / 10000f > 95f && size.is4x3()
                            && !selectedlist.contains(size.getSizeString())) {
                            selectedlist.add(size.getSizeString());
                            entryValues[size1] = size.toString();
                            entries[size1] = size.toDisplayString();
                            size1++;
                        }
                    } else {
                        if (size.is16x9() && !selectedlist.contains(size.getSizeString())) {
                        	selectedlist.add(size.getSizeString());
                            entryValues[size1] = size.toString();
                            entries[size1] = size.toDisplayString();
                            size1++;
                        }
                    }
                }
                selectedlist.clear();
                pref.setEntries(entries);
                pref.setEntryValues(entryValues);
            }
        }

        // Each option list keeps only the values the camera reports, and the preference is dropped
        // when one or no choice remains.
        pref = (ListPreference) group.findPreference(KEY_WHITE_BALANCE);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    (ListPreference) pref, WhiteBalance.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_COLOR_EFFECT);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    (ListPreference) pref, ColorEffect.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_SCENE_MODE);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    (ListPreference) pref, SceneMode.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_FLASH_MODE);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    (ListPreference) pref, FlashMode.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_FOCUS_MODE);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    (ListPreference) pref, FocusMode.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_VIDEO_FLASH_MODE);
        if (pref != null) {
            filterUnsupportedOptions(group, pref, FlashMode.instance(mCameraId).getSupported(mParameters));
        }
        pref = (ListPreference) group.findPreference(KEY_ISO);
        if (pref != null) {
            IconListPreference iconPref = (IconListPreference) pref;
            buildIsoEntries(group, iconPref);
        }
        pref = (ListPreference) group.findPreference(KEY_CONTRAST);
        if (pref != null) {
		    if("HTC_One_X".equals(Models.getModel())){
                buildHTCOneXContrastEntres(group, pref, "contrast");
            }
            else{
                buildIntRangeEntries(group, pref, "contrast");
            }
        }
        // Held in its own variable because the brightness decision below depends on whether it was
        // found.
        IconListPreference exposurePref = (IconListPreference) group.findPreference(KEY_EXPOSURE);
        if (exposurePref != null) {
            buildExposureCompensation(group, exposurePref);
        }
        // exposurePref is the lookup result from before building, so brightness is removed even
        // when buildExposureCompensation then dropped the exposure entry.
        pref = (ListPreference) group.findPreference(KEY_BRIGHTNESS);
        if (pref != null) {
            // brightness is only offered when the group had no exposure preference
            if (exposurePref == null) {
            	buildIntRangeEntries(group, pref, "brightness");
			}else{
				removePreference(group, pref.getKey());
			}
        }
        pref = (ListPreference) group.findPreference(KEY_SHARPNESS);
        if (pref != null) {
            buildIntRangeEntries(group, pref, "sharpness");
        }
        pref = (ListPreference) group.findPreference(KEY_SATURATION);
        if (pref != null) {
            buildIntRangeEntries(group, pref, "saturation");
        }
        IconListPreference iconPref = (IconListPreference) group
                .findPreference(KEY_CAMERA_ID);
        if (iconPref != null) {
            buildCameraId(group, iconPref);
        }
        pref = (ListPreference) group.findPreference(KEY_VIDEO_FRAME_SIZE);
        if (pref != null && mParameters != null) {
            buildVideoFrameEntries(group, pref);
        }
        // Passing null makes filterUnsupportedOptions remove the video effect preference whenever
        // the group has one.
        pref = (ListPreference) group.findPreference(KEY_VIDEO_EFFECT);
        if (pref != null) {
            filterUnsupportedOptions(group, pref, null);
        }
        // Video quality values are CamcorderProfile constants written as strings, matching what
        // getSupportedVideoQuality returns.
        pref = (ListPreference) group.findPreference(KEY_VIDEO_QUALITY);
        if (pref != null) {
            filterUnsupportedOptions(group,
                    pref, getSupportedVideoQuality());
        }

        pref = (ListPreference) group.findPreference(KEY_VIDEO_TIME_LAPSE_FRAME_INTERVAL);
        if (pref != null) {
           if (ApiHelper.HAS_TIME_LAPSE_RECORDING) {
              resetIfInvalid(pref);
           } else {
              removePreference(group, pref.getKey());
           }
        }

        // HDR stays only when both the API level allows it and the camera reports it in its
        // parameters.
        pref = (ListPreference) group.findPreference(KEY_CAMERA_HDR);
        if (pref != null && !(ApiHelper.HAS_CAMERA_HDR
                && CameraUtils.isCameraHdrSupported(mParameters))) {
            removePreference(group, pref.getKey());
        }

        pref = (ListPreference) group.findPreference(KEY_SHUTTER_SOUND_MUTE);
        if (pref != null) {
            if (Build.SHUTTER_SOUND_ENFORCED.isOn()
                    || ShutterSound.isSoundEnforcedDeives()) {
                removePreference(group, KEY_SHUTTER_SOUND_MUTE);
            }
        }

        pref = (ListPreference) group.findPreference(KEY_VOLUME_KEYS_CUSTOM);
        if (pref != null) {
            // A null result from the probe means there is no volume-up key, so the option is
            // removed; otherwise its default follows the detected keys.
            String defalutVolumeMode = probeDefaultVolumeMode();
            if (defalutVolumeMode == null) {
                removePreference(group, KEY_VOLUME_KEYS_CUSTOM);
            } else {
                pref.setDefaultValue(defalutVolumeMode);
            }
        }
        pref = (ListPreference) group.findPreference(KEY_ANTIBANDING);
        if (pref != null) {
            // These builds and models default antibanding to 50 Hz; the others keep the inflated
            // default.
            if ((Build.isPepper() || devicesNeed50HzAsDefault())) {
                pref.setDefaultValue("50hz");
            }
        }
        
        // ZSL is removed when unsupported, and again below on non-Qrd builds; either condition is
        // enough to hide it.
        if (!QCamera.instance().isSupportZSL()) {
        	removePreference(group, KEY_QCAMERA_ZSL);
        }
        // the HDR option is always hidden
        removePreference(group, KEY_QCAMERA_HDR);
        
        // Face detection switches and ZSL are offered only on Qrd builds.
        if (!Build.isQrd()) {
			removePreference(group, KEY_QCAMERA_ZSL);
			removePreference(group, KEY_CAMERA_FACE_DETECT);
			removePreference(group, KEY_FACE_DETECTION_SMILE);
			removePreference(group, KEY_FACE_DETECTION_BLINK);
		}
    }

    /**
     * True for the four listed model strings or when the second Models check holds; initPreference
     * uses it to default antibanding to 50 Hz.
     */
    public static boolean devicesNeed50HzAsDefault() {
        List<String> list = Arrays.asList("P_07D", "MI_3","Lenovo_K900","Lenovo_K860i");
        return list.contains(Models.getModel()) || Models.isLaJiaoPepper();
    }
    
    /**
     * Builds exposure entries labelled in EV from the parameters' compensation index range and
     * step, storing indices as values. For example, max 12, min -12 and step 1/6 give maxValue 2
     * and minValue -2. That yields five entries "+2","+1","0","-1","-2" in that order, with values
     * "12","6","0","-6","-12".
     */
    private void buildExposureCompensation(
            PreferenceGroup group, IconListPreference pref) {
        int max = mParameters == null ? 0
                : mParameters.getMaxExposureCompensation();
        int min = mParameters == null ? 0
                : mParameters.getMinExposureCompensation();
        float step = 1;
        // If the step can't be read, including when the parameters are null, it stays 1.
        try {
            step = mParameters.getExposureCompensationStep();
        } catch (Exception e) {
            LogUtils.error(TAG,
                    "mParameters.getExposureCompensationStep raise Exception!");
        }
        // Model overrides replace the reported range with a fixed one in whole steps.
        if ("M031".equals(Models.getModel()) || "M040".equals(Models.getModel()) ) {
            max = 2;
            min = -2;
            step = 1;
        }
        if ("Lenovo_K900".equals(Models.getModel())) {
            if (mCameraId == Const.CAMERA_BACK) {
                max=5;
                min=-5;
            }
            step=1;
        }
        // sanity check
        if (max == 0 && min == 0 || min >= max || step < 0) {
            // A zero range, an inverted range or a negative step leaves nothing sensible to offer,
            // so the preference is dropped.
            removePreference(group, pref.getKey());
            return;
        }
        // Floor and ceil keep the EV range inside the hardware range, so each listed EV converts
        // back to an index the camera accepts.
        int maxValue = (int) FloatMath.floor(max * step);
        int minValue = (int) FloatMath.ceil(min * step);

        /*
         * need max - min + 1 filters for total:ev0 + each side have ev0 one
         * filter if max != 0 and min != 0.
         */
        if (maxValue - minValue > 0) {
            // Arrays are indexed by maxValue - i, so the highest EV comes first. When maxValue
            // equals minValue this block is skipped and the inflated entries stay as they were.
            CharSequence entries[] = new CharSequence[maxValue - minValue + 1];
            CharSequence entryValues[] = new CharSequence[maxValue
                    - minValue + 1];

            for (int i = minValue; i <= maxValue; ++i) {
                // round(i / step) turns the EV back into a compensation index, e.g. -1 / (1/6) =
                // -6.
                entryValues[maxValue - i] = Integer.toString(Math
                        .round(i / step));
                StringBuilder builder = new StringBuilder();
                if (i > 0) {
                    builder.append('+');
                }
                entries[maxValue - i] = builder.append(i).toString();
            }
            pref.setEntries(entries);
            pref.setEntryValues(entryValues);
            pref.setDefaultValue(EXPOSURE_DEFAULT_VALUE);
        }
    }

    /**
     * Lists every integer from the parameter's min to its max, both read through getParameterInt.
     * For example, min 0 and max 6 give seven entries "0","+1"…"+6" with values "0"…"6". The
     * preference is removed when both are 0 or max isn't above min. The default is the parameter's
     * current value, or the midpoint when that can't be parsed, e.g. 3.
     */
    private void buildIntRangeEntries(
            PreferenceGroup group, ListPreference pref, String key) {
        int from = getParameterInt(mParameters, key, "max");
        int to = getParameterInt(mParameters, key, "min");
        if (from == 0 && to == 0 || from <= to) {
            removePreference(group, pref.getKey());
            return;
        }
        CharSequence[] entries = new CharSequence[from - to + 1];
        CharSequence[] entryValues = new CharSequence[from - to + 1];
        for (int i = 0; i <= from - to; ++i) {
            String entry = Integer.toString(to + i);
            String value = Integer.toString(to + i);
            StringBuilder builder = new StringBuilder();
            if (to + i > 0) {
                builder.append("+");
            }
            entries[i] = builder.append(entry).toString();
            entryValues[i] = value;
        }
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
        int value = 0;
        // Camera.Parameters.getInt parses the raw string, so a missing or non-numeric value ends
        // up in the catch.
        try {
            value = mParameters.getInt(key);
        } catch (NumberFormatException ex) {
            value = (from + to) / 2;
        }
        pref.setDefaultValue(Integer.toString(value));
    }

    /**
     * Reads a numeric parameter under "key-postfix" and, if that yields 0, under "postfix-key";
     * for contrast and max it tries "contrast-max" and then "max-contrast". Null parameters, a
     * missing key or a failed parse all give 0, so a real 0 under the first name also triggers the
     * second lookup.
     */
    public static int getParameterInt(Parameters parameters, String key,
            String postfix) {
        int result = 0;
        if (parameters == null) {
            return result;
        }
        try {
            result = parameters.getInt(key + "-" + postfix);
        } catch (Exception ex) {
        }
        if (result == 0) {
            try {
                result = parameters.getInt(postfix + "-" + key);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * With at least two cameras, the values become "0","1",… one per camera index, matching the
     * string stored under KEY_CAMERA_ID; the entry labels come from the inflated preference.
     */
    private void buildCameraId(
            PreferenceGroup group, IconListPreference preference) {
        int numOfCameras = mCameraInfo.length;
        if (numOfCameras < 2) {
            removePreference(group, preference.getKey());
            return;
        }

        CharSequence[] entryValues = new CharSequence[numOfCameras];
        for (int i = 0; i < numOfCameras; ++i) {
            entryValues[i] = "" + i;
        }
        preference.setEntryValues(entryValues);
    }

    /**
     * Builds ISO entries from the supported values. The raw value is stored, while the label is
     * upper-cased, has '_' and '-' turned into spaces, and loses a leading ISO prefix. So
     * "iso-100" becomes "ISO 100" and then "100", "ISO100" becomes "100", and "auto" becomes
     * "AUTO".
     */
    private void buildIsoEntries(
            PreferenceGroup preGroup, IconListPreference pref) {
        // Some devices report no ISO values, so filter the
        // invalid condition
        List<String> isoEntries = ISO.instance(mCameraId).getSupported(mParameters);
        // A single value is no choice, so it removes the preference just as an empty list does.
        if (isoEntries == null || isoEntries.size() <= 1) {
            removePreference(preGroup, pref.getKey());
            return;
        }

        int size = isoEntries.size();

        CharSequence[] entries = new CharSequence[size];
        CharSequence[] entryValues = new CharSequence[size];

        int[] iconIds = new int[size];

        for (int i = 0; i < size; ++i) {
            String value = isoEntries.get(i);
            entryValues[i] = value;
            value = value.toUpperCase().replace('_', ' ').replace('-', ' ');
            if (value.startsWith("ISO")) {
                if (value.length() > 3 && value.charAt(3) != ' ') {
                    value = value.substring(3);
                } else if (value.length() > 3 && value.charAt(3) == ' ') {
                    value = value.substring(4);
                }
            }
            entries[i] = value;
            // Labels without a matching drawable get -1 from getIconsFromMap.
            iconIds[i] = getIconsFromMap(value);
        }
        pref.setEntries(entries);
        pref.setIconIds(iconIds);
        pref.setEntryValues(entryValues);
    }

    /**
     * Takes contrast choices for one model from the comma-separated "contrast-values" parameter,
     * using each piece as both label and value. A missing parameter removes the preference, and so
     * does a string of only commas, which splits into nothing. The default is the current contrast
     * value, or 0 if it can't be parsed.
     */
    private void buildHTCOneXContrastEntres(PreferenceGroup group,
    		ListPreference pref,String key) {
        String strContrast = (mParameters == null) ? null
                : mParameters.get("contrast-values");
        if (strContrast != null) {
            String[] val = strContrast.split(",");
            int len = val.length;
            if (len < 1) {
                removePreference(group, pref.getKey());
                return;
            }
            CharSequence[] entries = new CharSequence[len];
            CharSequence[] entryValues = new CharSequence[len];
            for (int i = 0; i < len; i++) {
                entries[i] = val[i];
                entryValues[i] = val[i];
            }
            pref.setEntries(entries);
            pref.setEntryValues(entryValues);
            int value = 0;
            try {
                value = mParameters.getInt(key);
            } catch (NumberFormatException ex) {
            }
            pref.setDefaultValue(Integer.toString(value));
        } else {
            removePreference(group, pref.getKey());
        }
    }

    /**
     * Maps a normalised ISO label to its icon, or -1 for labels not listed; the map is rebuilt on
     * every call.
     */
    private int getIconsFromMap(String str) {
        Map<String, Integer> maps = new HashMap<String, Integer>();
        maps.put("AUTO", R.drawable.ic_auto);
        maps.put("HJR", R.drawable.ic_iso_hjr);
        maps.put("100", R.drawable.ic_iso_100);
        maps.put("50", R.drawable.ic_iso_50);
        maps.put("200", R.drawable.ic_iso_200);
        maps.put("400", R.drawable.ic_iso_400);
        maps.put("800", R.drawable.ic_iso_800);
        maps.put("1200", R.drawable.ic_iso_1200);
        maps.put("1600", R.drawable.ic_iso_1600);
        maps.put("3200", R.drawable.ic_iso_3200);
        return (maps.containsKey(str)) ? maps.get(str) : -1;
    }

    /**
     * Fills the video frame size entries from VideoUtils and falls back to the current preview
     * size string when the list is empty, so at least one entry exists. Values are the size
     * strings; labels use the video display form.
     */
    private void buildVideoFrameEntries(
            PreferenceGroup preGroup, ListPreference pref) {
        List<String> videoframesizes = VideoUtils.getVideoFrameEntries(mParameters, mCameraId);

        // One model on camera 0 drops the 720x480 size before the empty check, so this removal can
        // trigger the fallback.
        if("Lenovo_A398t+".equals(Models.getModel()) && mCameraId==0){
        	videoframesizes.remove("720x480");
        }
        
        if (videoframesizes.size() == 0) {
            videoframesizes.add(mParameters.get("preview-size"));
        }

        int len = videoframesizes.size();
        CharSequence[] entries = new CharSequence[len];
        CharSequence[] entryValues = new CharSequence[len];

        for (int i = 0; i < len; ++i) {
            ResolutionSize videosize = new ResolutionSize(
                    videoframesizes.get(i));
            entries[i] = videosize.toVideoDisplayString();
            entryValues[i] = videosize.toString();
        }
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
    }

    /**
     * Searches recursively into child groups and removes only the first ListPreference with the
     * matching key, returning true once it has done so. The loop returns right after removing, so
     * the cached size is never used on the shortened group.
     */
    public static boolean removePreference(
            PreferenceGroup group, String key) {
        for (int i = 0, size = group.size(); i < size; i++) {
            CameraPreference child = group.get(i);
            if (child instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) child, key)) {
                    return true;
                }
            }
            if (child instanceof ListPreference
                    && ((ListPreference) child).getKey().equals(key)) {
                group.removePreference(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows the preference to the supported values, drops it when fewer than two remain, and
     * otherwise resets an invalid stored value to the first entry. After filtering, the focus mode
     * preference is also handed to AppConfig.
     */
    private void filterUnsupportedOptions(
            PreferenceGroup group, ListPreference pref, List<String> supported) {
        // Remove the preference if the parameter is not supported or there is
        // only one options for the settings.
        if (supported == null || supported.size() <= 1) {
            removePreference(group, pref.getKey());
            return;
        }
        pref.filterUnsupported(supported);

        // filterUnsupported can leave a single entry even when several values were supported, so
        // the count is checked again after filtering.
        if (pref.getEntries().length <= 1) {
            removePreference(group, pref.getKey());
            return;
        }
        resetIfInvalid(pref);
        if(pref.getKey().equals(CameraSettings.KEY_FOCUS_MODE)) {
	    	AppConfig.getInstance().setPreFerence(KEY_FOCUS_MODE, pref);
        }
    }

    /**
     * Removes duplicate entries through filterDuplicated, drops the preference if one or none
     * remains, and otherwise resets an invalid value to the first entry.
     */
    private void filterSimilarPictureSize(
            PreferenceGroup group, ListPreference pref) {
        pref.filterDuplicated();
        if (pref.getEntries().length <= 1) {
            removePreference(group, pref.getKey());
            return;
        }
        resetIfInvalid(pref);
    }

    private void resetIfInvalid(ListPreference pref) {
        // Set the value to the first entry if it is invalid.
        String value = pref.getValue();
        if (pref.findIndexOfValue(value) == -1) {
            pref.setValueIndex(0);
        }
    }

    /**
     * Formats each size as "WxH", e.g. a 640 by 480 size becomes "640x480".
     */
    private static List<String> sizeListToStringList(
            List<ResolutionSize> sizes) {
        ArrayList<String> list = new ArrayList<String>();
        for (ResolutionSize size : sizes) {
            list.add(String.format("%dx%d", size.width, size.height));
        }
        return list;
    }

    /**
     * Brings the local store to version 5. Stored versions 1 and 2 are wiped, while any other
     * non-current value, including 0 for a missing key, keeps its data. In every non-current case
     * the version is stamped.
     */
    public static void upgradeLocalPreferences(SharedPreferences pref) {
        int version = 0;
        try {
            // A value stored under this key with a different type throws, and is treated as
            // version 0.
            version = pref.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
        }
        if (version != CURRENT_LOCAL_VERSION) {
            Editor editor = pref.edit();
            if (version == 1) {
                // upgrade from old preferences
                editor.clear();
            }
            if (version == 2) {
                editor.clear();
            }
            editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
            editor.commit();
        }
    }

    /**
     * Unlike upgradeLocalPreferences, any version below 5, including a missing one, wipes the
     * store; a higher value is only restamped to 5.
     */
    public static void upgradeEffectPreferences(SharedPreferences pref) {
        int version = 0;
        try {
            version = pref.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
        }
        if (version != CURRENT_LOCAL_VERSION) {
            Editor editor = pref.edit();
            if (version < CURRENT_LOCAL_VERSION) {
                editor.clear();
            }
            editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
            editor.commit();
        }
    }

    /**
     * Upgrades the global preferences from older versions and validates the
     * stored camera id.
     *
     * @param pref
     */
    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        upgradeOldVersion(pref);
        upgradeCameraId(pref);
    }

    /**
     * Walks the global store up step by step. Version 0 is treated as 1. Version 1 clears the
     * store while keeping the two flags the build switches ask for. Version 2 clears again, and
     * then version 3 is stamped.
     */
    private static void upgradeOldVersion(SharedPreferences pref) {
        int version = 0;
        try {
            version = pref.getInt(KEY_VERSION, 0);
        } catch (Exception ex) {
        }
        if (version != CURRENT_VERSION) {
            Editor editor = pref.edit();
            if (version == 0) {
                version = 1;
            }
            if (version == 1) {
                // upgrade from old preferences, keeping the permission notice and version info flags
            	boolean previousPermissonNoticeSetting = pref.getBoolean(CameraSettings.KEY_GRANT_PERMISSION, false);
                boolean previousVersionInfoSetting = pref.getBoolean(CameraSettings.KEY_KDDI_VERSION_INFO, false);
                // Editor.clear is applied before the puts when the editor commits, so the
                // preserved flags survive both this clear and the one in the version-2 step below.
                editor.clear();
                if (Build.isSourceNext()) {
                    editor.putBoolean(CameraSettings.KEY_KDDI_VERSION_INFO,
                            previousVersionInfoSetting);
                }
                if (Build.SHOW_PERMISSION_NOTICE.isOn()) {
                	editor.putBoolean(CameraSettings.KEY_GRANT_PERMISSION,
                			previousPermissonNoticeSetting);
                }
                version = 2;
            }
            if (version == 2) {
                editor.clear();
            }
            editor.putInt(KEY_VERSION, CURRENT_VERSION);
            editor.commit();
        }
    }

    /**
     * Check if camera id is valid or not. If current camera id
     * is not valid, change it to 0.
     *
     * @param pref
     */
    private static void upgradeCameraId(SharedPreferences pref) {
        // Camera 0 is accepted without asking how many cameras exist; any other id outside 0..n-1
        // is rewritten to 0.
        int cameraId = readPreferredCameraId(pref);
        // Check if camera id is valid or not.
        if (cameraId == 0) {
            return;
        }

        int n = CameraHolder.instance().getNumberOfCameras();
        if (cameraId < 0 || cameraId >= n) {
            writePreferredCameraId(pref, 0);
        }
    }

    /**
     * The id is stored as a string, so it is read with a "0" default and parsed; a non-numeric
     * stored value makes parseInt throw.
     */
    public static int readPreferredCameraId(SharedPreferences pref) {
        return Integer.parseInt(pref.getString(
                CameraSettings.KEY_CAMERA_ID, "0"));
    }

    public static void writePreferredCameraId(SharedPreferences pref,
            int cameraId) {
        Editor editor = pref.edit();
        editor.putString(CameraSettings.KEY_CAMERA_ID,
                Integer.toString(cameraId));
        editor.commit();
    }

    /**
     * Returns the stored exposure index, or 0 when the stored value can't be parsed, which is
     * logged.
     */
    public static int readExposure(ComboPreferences preferences) {
        String exposure = preferences.getString(
                CameraSettings.KEY_EXPOSURE,
                EXPOSURE_DEFAULT_VALUE);
        int value = 0;
        try {
            value = Integer.parseInt(exposure);
        } catch (Exception ex) {
            LogUtils.error(TAG,"Invalid exposure: "
                    + exposure);
        }
        return value;
    }

    /**
     * Resets the settings. For the back and front cameras it points the combo preferences at each
     * supported module's local store and clears it. It then restores each camera's original
     * orientation and switches back to the camera and module that were active. Finally it reruns
     * the upgrade steps, rewrites the camera id, resets the image directory and deletes
     * thumbnails.
     */
    public static void restorePreferences(Context context,
            ComboPreferences preferences, Parameters parameters) {
        int currentCameraId = readPreferredCameraId(preferences);
        int currentModuleId = preferences.getModuleId();
        int[] modues = ModuleCreator.getSupportedModules();
        int cameraId = CameraHolder.instance().getBackCameraId();
        // -1 means there is no camera facing that way, so its stores are skipped.
        if (cameraId != -1) {
            for (int id : modues) {
                // setLocalId changes which local store edit() writes to, so each clear hits the
                // store for that camera and module.
                preferences.setLocalId(context, cameraId, id);
                Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
            }
        }

        cameraId = CameraHolder.instance().getFrontCameraId();
        if (cameraId != -1) {
            for (int id : modues) {
                preferences.setLocalId(context, cameraId, id);
                Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
            }
        }

        // rotate each camera back to its original orientation
        CameraHolder.CameraInfo[] cameraInfos = CameraHolder.instance().getCameraInfo();
        for (CameraHolder.CameraInfo info : cameraInfos) {
            info.restoreOriginOrientation();
        }
        
        // Must run before upgradeLocalPreferences so the version stamp lands in the active
        // camera's local store. That store was just cleared, so its version reads 0 and is only
        // stamped.
        preferences.setLocalId(context, currentCameraId, currentModuleId);
        CameraSettings.upgradeGlobalPreferences(preferences.getGlobal());
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());
        // Writes back the camera id read at the start, so the active camera survives the reset.
        CameraSettings.writePreferredCameraId(preferences, currentCameraId);
        StorageUtils
             .setImageDirectory(StorageUtils.DEFAULT_DIRECTORY);

        BaseImageManager.deleteThumb(context);
    }

    /**
     * Returns the supported {@code VideoQuality} of the given camera.
     */
    @SuppressLint("NewApi")
	private ArrayList<String> getSupportedVideoQuality() {
        // With fine levels, the list holds 1080P, 720P and 480P in that order, for each profile
        // the camera has. Otherwise it holds QUALITY_HIGH, plus QUALITY_LOW only when the high
        // profile has strictly more pixels than the low one.
        ArrayList<String> videoQuality = new ArrayList<String>();
         if(ApiHelper.HAS_FINE_RESOLUTION_QUALITY_LEVELS){
             getFineResolutionQuality(videoQuality);
        }else{

           videoQuality.add(Integer.toString(CamcorderProfile.QUALITY_HIGH));

           CamcorderProfile high = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
           CamcorderProfile low = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
           if (high.videoFrameHeight * high.videoFrameWidth >
                  low.videoFrameHeight * low.videoFrameWidth){
                videoQuality.add(Integer.toString(CamcorderProfile.QUALITY_LOW));
           }
        }
        return videoQuality;
    }

    @SuppressLint("NewApi")
    private void getFineResolutionQuality(ArrayList<String> videoQuality) {
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P)) {
            videoQuality.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)) {
            videoQuality.add(Integer.toString(CamcorderProfile.QUALITY_720P));
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
            videoQuality.add(Integer.toString(CamcorderProfile.QUALITY_480P));
        }
    }

    /**
     * deviceHasKeys answers in the order asked: index 0 is the camera key and index 1 is volume
     * up. No volume key gives null, and three model strings get snap. Otherwise, with a camera key
     * the volume keys focus, and without one they snap.
     */
    public static String probeDefaultVolumeMode() {
        boolean[] result = KeyCharacterMap.deviceHasKeys(new int[]{
                KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_VOLUME_UP});
        if (!result[1]) {
            //no volume key
            return null;
        } else if ("GN708W".equals(Models.getModel()) ||
                "Lenovo_A390t".equals(Models.getModel())
                ||"msm8x30".equals(Models.getModel())) {
            return VOLUME_MODE_SNAP;
        } else if (result[0]) {
            return VOLUME_MODE_FOCUS;
        } else {
            return VOLUME_MODE_SNAP;
        }
    }

    /**
     * Shifting right by 20 divides by 1,048,576, so 536,870,912 becomes 512 and is not small,
     * while any total below 512 after the shift counts as small.
     */
    public static boolean isSmallMemory(Context context) {
        long ram = Const.systemTotalMemory();
        long max = 512;

        return ram >> 20 < max;
    }

    /**
     * True only for the front camera on one model string; in that case the picture size list keeps
     * every 4:3 size regardless of pixel count.
     */
    public boolean isFrontCameraMi2s() {
        return mCameraId == Const.CAMERA_FRONT
                && Models.getModel().equals("MI_2S");
    }

}
