/*
 * Wraps the camera's color-effect setting and filters the effect list the driver reports by device
 * model and, for some models, by front or back camera. set writes a value only when it appears in
 * that filtered list, so getSupported decides what callers can apply. getSupported edits the list
 * returned by Parameters in place. It returns null when a model should expose no color effects at
 * all.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CameraUtils;

import java.util.List;

/**
 * ColorEffect define the operation of Camera.Parameters color effect.
 */
public class ColorEffect extends CameraParam<String> {

  protected ColorEffect(int cid) {
    super(cid);
  }

  /**
   * Returns a new object on each call; nothing is cached per camera id.
   */
  public static final ColorEffect instance(int cameraId) {
    return new ColorEffect(cameraId);
  }

  @Override
  public String get(Parameters params) {
    // There is no null check here, so params must be non-null, unlike in getSupported.
    return params.getColorEffect();
  }

  @Override
  public void set(Parameters params, String value) {
    // The membership test goes to CameraUtils.isSupported with the model-filtered list, so a value
    // outside that list leaves the current effect unchanged.
    if (CameraUtils.isSupported(value, getSupported(params)))
      params.setColorEffect(value);
  }

  @Override
  public String getDefault(Parameters params) {
    // Returns the no-effect constant for every model and camera.
    return Parameters.EFFECT_NONE;
  }

  /* Removes the effects that particular device models can't use. */
  @Override
  public List<String> getSupported(Parameters params) {

    if (params == null) {
      return null;
    }
    // The branches below remove entries from this same list object, so the caller receives the
    // list Parameters handed back, trimmed.
    List<String> supportList = params.getSupportedColorEffects();
    if (supportList == null ) {
      return null;
    } else if ("M9".equals(Models.getModel())) {
      //m9 does not support color effect.
      return null;
    } else if ("7260".equals(Models.getModel())) {
      // Only the first matching branch of this chain runs. Removing a value the driver never
      // listed changes nothing.
      supportList.remove(Parameters.EFFECT_POSTERIZE);
      supportList.remove(Parameters.EFFECT_AQUA);
  } else if (Models.isSamsungGalaxySII()) {
      // For this model the front camera exposes no effects at all, while the back camera keeps
      // everything except the five removed below.
      if (isFrontCamera()) {
        return null;
      }
      supportList.remove(Parameters.EFFECT_AQUA);
      supportList.remove(Parameters.EFFECT_SOLARIZE);
      supportList.remove(Parameters.EFFECT_POSTERIZE);
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
    } else if ("U8860".equals( Models.getModel() )
        || "HUAWEI_U8860".equals(Models.getModel())
        || "ISW13HT".equals(Models.getModel())) {
      // For example, a driver report of none, mono and whiteboard on a model in this group reaches
      // the caller as none and mono.
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
    } else if ("HTCG17".equals(Models.getModel())) {
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
    } else if ("msm8x30".equals(Models.getModel())){
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
    } else if ("MSM8X25_JB".equals(Models.getModel())) {
      // For this model only the front camera is trimmed; the back camera keeps the full reported
      // list.
      if (isFrontCamera()) {
        supportList.remove(Parameters.EFFECT_SOLARIZE);
        supportList.remove(Parameters.EFFECT_POSTERIZE);
        supportList.remove(Parameters.EFFECT_AQUA);
        supportList.remove(Parameters.EFFECT_BLACKBOARD);
        supportList.remove(Parameters.EFFECT_WHITEBOARD);
      }
    } else if (Models.isSamsungGalaxySIII()) {
      if (isFrontCamera()) {
        supportList.remove(Parameters.EFFECT_SOLARIZE);
        supportList.remove(Parameters.EFFECT_POSTERIZE);
      }
    } else if ("ISW16SH".equals(Models.getModel())) {
      if (isFrontCamera()) {
      return null;
      }
      supportList.remove(Parameters.EFFECT_SOLARIZE);
      supportList.remove(Parameters.EFFECT_POSTERIZE);
    } else if ("Nexus_4".equals(Models.getModel())) {
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
    } else if ("GT_I9195".equals(Models.getModel())) {
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
    } else if ("GT_I9500".equals(Models.getModel())) {
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_SOLARIZE);
    } else if (Models.isLaJiaoPepper()){
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_POSTERIZE);
    } else if ("GT_I9508".equals(Models.getModel())){
      if (isFrontCamera()) {
        supportList.remove(Parameters.EFFECT_WHITEBOARD);
        supportList.remove(Parameters.EFFECT_BLACKBOARD);
        supportList.remove(Parameters.EFFECT_AQUA);
      } else {
        // Plain strings are used for these effects because Parameters defines no constants for
        // them.
        supportList.remove("neon");
        supportList.remove("sketch");
        supportList.remove("emboss");
        supportList.remove(Parameters.EFFECT_WHITEBOARD);
        supportList.remove(Parameters.EFFECT_BLACKBOARD);
        supportList.remove(Parameters.EFFECT_SOLARIZE);
        supportList.remove(Parameters.EFFECT_POSTERIZE);
        supportList.remove(Parameters.EFFECT_AQUA);
      }
    } else if ("N_07D".equals(Models.getModel())){
      if (isFrontCamera()) {
        supportList.remove(Parameters.EFFECT_NEGATIVE);
        supportList.remove(Parameters.EFFECT_SOLARIZE);
        supportList.remove(Parameters.EFFECT_POSTERIZE);
        supportList.remove(Parameters.EFFECT_AQUA);
        supportList.remove(Parameters.EFFECT_BLACKBOARD);
        supportList.remove(Parameters.EFFECT_WHITEBOARD);
        supportList.remove("emboss");
        supportList.remove("sketch");
        supportList.remove("neon");
      }
    } else if ("NX503A".equals(Models.getModel())) {
      supportList.remove(Parameters.EFFECT_BLACKBOARD);
      supportList.remove(Parameters.EFFECT_WHITEBOARD);
    }

    // This check runs after the chain, so these models report no effects whatever the branches
    // above removed.
    if ("IS06".equals(Models.getModel())
          || "SH_09D".equals(Models.getModel())
          || "HTL21".equals(Models.getModel())
          || "MI_2".equals(Models.getModel())
          || "Nexus_7".equals(Models.getModel())
          || "Nexus_5".equals(Models.getModel())
          || "SM_N900S".equals(Models.getModel())) {
       return null;
    }
    // Any model not matched above gets the driver's list unchanged.
    return supportList;
  }
}
