/*
 * Reads and writes the camera zoom index, and reports the zoom ratios and the maximum zoom level.
 * Each call branches on Models.getModel() and, for some models, on whether the camera is the front
 * one or on the current preview size. On one model the rear camera keeps its zoom under a separate
 * key, and another model reads its ratios and maximum from raw string keys. All other devices use
 * the standard Camera.Parameters zoom API.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CommentUtils;

import java.util.List;

public class Zoom extends CameraParam<Integer> {

    private static final String PARAM_ZOOM = "zoom";
    /**
     * Comma-separated ratio list that getRatios parses for the model that does not use
     * getZoomRatios.
     */
    private static final String PARAM_ZOOM_RATIOS = "zoom-ratios";
    /**
     * Decimal string that getMax parses for that same model.
     */
    private static final String PARAM_MAX_ZOOM = "max-zoom";

    // Description: HTC camera sensation get zoom from parameter that is different from other device
    private static final String PARAM_ZOOM_HTC = "taking-picture-zoom";

    private Zoom(int cid) {
        super(cid);
    }

    public static Zoom instance(int cid) {
        return new Zoom(cid);
    }

    @Override
    public Integer get(Camera.Parameters params) {
        // Null params give 0, the same value getDefault returns; on the alternate-key path a
        // missing or empty string also leaves 0, while "12" yields 12.
        Integer valueGot = 0;
        if (null == params)
            return 0;

        if ("HTC_Sensation_Z710e".equals(Models.getModel()) && !isFrontCamera()) {
            String strZoom = params.get(PARAM_ZOOM_HTC);
            if (!CommentUtils.isNullOrEmpty(strZoom)) {
                valueGot = Integer.parseInt(strZoom);
            }
        } else {
            valueGot = params.getZoom();
        }
        return valueGot;
    }

    @Override
    public void set(Camera.Parameters params, Integer value) {
        if (null != params) {
            // This model writes the plain "zoom" key with an int, matching the raw keys that
            // getRatios and getMax read for it.
            if ("ISW16SH".equals(Models.getModel())) {
                params.set("zoom", value.intValue());
            } else if ("HTC_Sensation_Z710e".equals(Models.getModel()) && !isFrontCamera()) {
                // Stored as a decimal string so get can read it back with Integer.parseInt.
                params.set(PARAM_ZOOM_HTC, String.valueOf(value));
            } else {
                params.setZoom(value);
            }
        }
    }

    @Override
    public Integer getDefault(Camera.Parameters params) {
    	return 0;
    }

    @Override
    public List<Integer> getSupported(Camera.Parameters params) {
        // Returns ratios rather than zoom indexes, and null when they cannot be read.
        return getRatios(params);
    }

    /**
     * Unlike get and set, these two dereference params without a null check, so callers must pass
     * non-null parameters.
     */
    public boolean isSupported(Camera.Parameters params) {
        return params.isZoomSupported();
    }

    public boolean isSmoothZoomSupported(Camera.Parameters params) {
        return params.isSmoothZoomSupported();
    }

    public List<Integer> getRatios(Camera.Parameters params) {
    	List<Integer> ratios = null;
        try {
            // Either exception caught below leaves ratios null, so callers must handle a null
            // list.
            ratios = (null == params) ?
                            null :
                            "ISW16SH".equals(Models.getModel()) ?
                                    CommentUtils.splitInt(params.get(PARAM_ZOOM_RATIOS), ",") :
                                    params.getZoomRatios();
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return ratios;
    }

    public Integer getMax(Camera.Parameters params) {
        // Returns a fixed limit for some models, 0 to turn zoom off for some front cameras and
        // preview sizes, and otherwise getMaxZoom.
        Integer maxZoon = 0;
        if ("ISW16SH".equals(Models.getModel())) {
            // params must be non-null and the key present and numeric here, or this throws.
            maxZoon = Integer.parseInt(params.get(PARAM_MAX_ZOOM));
        } else {
            if ("HTC_Sensation_Z710e".equals(Models.getModel()) && !isFrontCamera()) {
                return 40;
            }
            if ("M9".equals(Models.getModel())){
                return 24;
            }
            if ("PC36100".equals(Models.getModel()) || "IS11N".equals(Models.getModel())) {
                // Only the front camera on these models is limited to 0; the rear camera continues
                // to the checks below.
                if (isFrontCamera()) {
                    return 0;
                }
            }
            if ("ME525".equals(Models.getModel())) {
                return 3;
            }
            if("Lenovo_K860i".equals(Models.getModel())){
            	if (mCameraId==Const.CAMERA_FRONT){
            		return 0;
            	}
            }
            // Description: Don't use zoom at 1920x1080 preview size on Samsung Galaxy S II devices
            if (Models.isSamsungGalaxySII() && PreviewSize.instance(mCameraId).get(params).toString().equals("1920x1080")) {
                     return 0;
            	// Don't use zoom at 1920x1088 preview size on M040/M031 devices
            } else if(("M040".equals(Models.getModel()) || "M031".equals(Models.getModel()))
            		&& PreviewSize.instance(mCameraId).get(params).toString().equals("1920x1088")){
                    return 0;
            }
            // Don't use zoom at 1280x720 preview size on QRD 8625DSDS devices
            if ("QRD_8625DSDS".equals(Models.getModel()) && PreviewSize.instance(mCameraId).get(params).toString().equals("1280x720")) {
                return 0;
            }
            // Reached only when no model rule above applies.
            maxZoon = params.getMaxZoom();
        }
        return maxZoon;
    }
}
