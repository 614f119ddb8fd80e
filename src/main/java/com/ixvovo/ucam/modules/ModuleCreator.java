/*
 * Maps a module id to a new camera module instance and to the name used for its mode-select
 * statistics event. Unknown ids are logged and fall back to a normal module. Before returning,
 * createModule clears the app config's mMagicSelectName. It then reports the selection through
 * StatApi, unless the activity's current module is the camera interface module.
 */
package com.ixvovo.ucam.modules;

import android.content.Context;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.settings.ReviseCameraOrientation;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.stat.StatApi;

/**
 * Create Modules correspond to module-type.
 */
public abstract class ModuleCreator {

    private static final String TAG = "ModuleCreator";

    private ModuleCreator() {}

    /**
     * Returns a new array on every call, so a caller may change it without affecting later calls.
     */
    public static int[] getSupportedModules() {
        return new int[] {
            1, 3, 4, 5, 25, 16, 17, 18, 20, 7, 8,
            32, 33, 35, 36, 37, 40, 39, 38
        };
    }

    /**
     * The context is cast to CameraActivity to read its current module id, so any other kind of
     * context throws ClassCastException.
     */
    public static CameraModule createModule(Context context, int moduleId) {
        LogUtils.debug(TAG,"start module %d",moduleId);
        CameraModule module = null;
        // The PIP, VIV, HDR and ID-photo cases and the default case set no name, so they report
        // this initial value.
        String selectName_P = "";
        switch (moduleId) {
            case CameraModule.MODULE_NORMAL:
                module = new NormalModule();
                selectName_P = "normal_modeselect_p";
                break;
            case CameraModule.MODULE_PANORAMA:
                module = new PanoramaModule();
                selectName_P = "pmk_modelselect_p";
                break;
            case CameraModule.MODULE_PANORAMANEW:
                module = new PanoramaNewModule();
                selectName_P = "pmknew_modelselect_p";
                break;
            case CameraModule.MODULE_SCENERY:
                module = new SceneryModule();
                selectName_P = "scene_modelselect_p";
                break;
            case CameraModule.MODULE_COLLAGE:
                module = new CollageModule();
                selectName_P = "collage_modelselect_p";
                break;
            case CameraModule.MODULE_VIDEO:
                module = new VideoModule();
                selectName_P = "video_modelselect_p";
                break;
            case CameraModule.MODULE_FILTER:
                module = new FilterlModule();
                selectName_P = "portrait_modeselect_p";
                break;
            case CameraModule.MODULE_QRCODE:
                module = new QRCodeModule();
                selectName_P = "qrcode_modeselect_p";
                break;
            case CameraModule.MODULE_CAMERA_INTERFACE:
                module = new CameraInterfaceModule();
                selectName_P = "normal_interface_modelselect_p";
                break;
            case CameraModule.MODULE_VIDEO_INTERFACE:
                module = new VideoInterfaceModule();
                selectName_P = "video_interface_modelselect_p";
                break;
            case CameraModule.MODULE_FOOD:
                module = new FoodModule();
                selectName_P = "food_modeselect_p";
                break;
            case CameraModule.MODULE_ASD:
                module = new ASDModule();
                selectName_P = "ASD_modeselect_p";
                break;
            case CameraModule.MODULE_REVISE_ORIENTATION:
                module = new ReviseCameraOrientation();
                selectName_P = "revisecameraorientation_modelselect_p";
                break;
            case CameraModule.MODULE_QCAM_PIP:
                module = new QCamPipModule();
                break;
            case CameraModule.MODULE_QCAM_VIV:
                module = new QCamVivModule();
                break;
            case CameraModule.MODULE_QCAMERA_HDR:
                module = new QCamerHDRModule();
                break;
            case CameraModule.MODULE_IDPHOTO:
                module = new IDphotoModule();
                break;
            case CameraModule.MODULE_SELFPMK:
                module = new SelfPMKModule();
                selectName_P = "selfpmk_modelselect_p";
                break;
            case CameraModule.MODULE_GAOXIAO:
                module = new GaoxiaoModule();
                selectName_P = "gaoxiao_modeselect_p";
                break;
            case CameraModule.MODULE_BEAUTY:
                module = new BeautyModule();
                selectName_P = "Beauty_modeselect_p";
                break;
            // Falling back to a normal module means the method never returns null.
            default:
                LogUtils.error(TAG, "unknown module " + moduleId);
                module = new NormalModule();
                break;
        }
        AppConfig.getInstance().mMagicSelectName = null;
        // The camera interface module does not report a mode-select event
        if(((CameraActivity) context).moduleId==CameraModule.MODULE_CAMERA_INTERFACE)
            return module;
        // The skip check reads the activity's moduleId field, not the moduleId argument, so what
        // decides the skip is the module the activity holds at this point.
        StatApi.onEvent(context, "modeselect_event", selectName_P);
        return module;

    }

}
