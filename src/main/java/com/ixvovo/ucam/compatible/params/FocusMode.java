/*
 * Wraps the focus-mode setting. getSupported trims or replaces the driver's list for two models,
 * and set writes a mode only when it appears in that list. Static methods report per-model focus
 * abilities, one of them computed once when the class loads.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import com.ixvovo.ucam.compatible.Models;

import java.util.List;

/**
 * FocusMode define the operation of Camera.Parameters focus mode.
 */
public class FocusMode extends CameraParam<String> {
  /* false for models that can't keep the focus position when preview stops. */
  private static final boolean CAN_KEEP_POSTITION_WHEN_STOP_PREVIEW;
  static {
      // The model string is read only once, when the class is first initialized, and the result is
      // reused by canKeepPosWhenStopPreview.
      CAN_KEEP_POSTITION_WHEN_STOP_PREVIEW = ! ( "MI_ONE_Plus".equals(Models.getModel())
              || "MI_ONE_C1".equals(Models.getModel())
              || "LT26i".equals(Models.getModel())
              || "IS12S".equals(Models.getModel())
              || "LT29i".equals(Models.getModel())
              || "XT883".equals(Models.getModel()));
  }

  private FocusMode(int cid) {
    super(cid);
  }

  public static final FocusMode instance(int cameraId) {
    return new FocusMode(cameraId);
  }

  @Override
  public String get(Parameters params) {
    // There is no null check, so params must be non-null.
    return params.getFocusMode();
  }

  @Override
  public void set(Parameters params, String value) {
    if (params != null) {
      // Null, unsupported or unlisted values leave the current focus mode unchanged.
      if (value != null && getSupported(params) != null && getSupported(params).contains(value)) {
        params.setFocusMode(value);
      }
    }
  }

  @Override
  public String getDefault(Parameters params) {
    return Parameters.FOCUS_MODE_AUTO;
  }

  public String getContinueFocusMode() {
    return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
  }

  @Override
  public List<String> getSupported(Parameters params) {
    if (params == null) {
      return null;
    } else {
      // This list is edited in place and returned as the same object.
      List<String> mList = params.getSupportedFocusModes();
      if (mList == null) {
        return null;
      } else {
        if ("M9".equals(Models.getModel())) {
          // remove the Infinity & Macro focus mode
          mList.remove(Parameters.FOCUS_MODE_INFINITY);
          mList.remove(Parameters.FOCUS_MODE_MACRO);
        } else if ("MI_3".equals(Models.getModel())) {
          // keep only auto and the continuous focus modes
          mList.clear();
          // After the clear, these three modes are reported for this model whatever the driver
          // listed.
          mList.add("auto");
          mList.add("continuous-picture");
          mList.add("continuous-video");
        }
      }
      return mList;
    }
  }

  public static boolean canKeepPosWhenStopPreview() {
    return CAN_KEEP_POSTITION_WHEN_STOP_PREVIEW;
  }

  public static boolean canFocusFrontCamera() {
    // Returns false for every model and camera.
    return false;
  }
}
