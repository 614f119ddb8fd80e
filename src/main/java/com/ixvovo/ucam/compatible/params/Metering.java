/*
 * Wraps a metering setting whose Parameters key differs by device. The alias keys are tried in
 * order, and the first one whose key plus -values entry is non-empty is used. That key is cached
 * in mCurrentKey on the object, so later get, set and getSupported calls use it without probing
 * again. The supported list is the comma-split value string, and there is no default.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import java.util.Arrays;
import java.util.List;

/**
 * camera parameter metering.
 */
public class Metering extends CameraParam<String> {
  /**
   * This shared object probes auto-exposure first, then meter-mode.
   */
  public static final Metering Metering = new Metering(new String[] {
      "auto-exposure",
      "meter-mode" });

  private final String[] mKeyAlias;
  private String mCurrentKey = null;
  private static final String SUPPORTED_VALUES_SUFFIX = "-values";
  private static final String VALUES_SEPERATOR = ",";

  private Metering(String[] keys) {
    // The camera id is always 0 for this parameter.
    super(0);
    mKeyAlias = keys;
  }

  public static final Metering instance(String[] keys) {
    return new Metering(keys);
  }

  public boolean isSupport(Parameters params) {
    return (!nullOrEmpty(getSupportedValues(params)));
  }

  @Override
  public String get(Parameters params) {
    String supportedValueStr = getSupportedValues(params);
    return (supportedValueStr == null) ? null : params.get(mCurrentKey);
  }

  private String getSupportedValues(Parameters params) {
    if (params == null) {
      return null;
    }

    // Probing runs only while no key has been found. For example, if auto-exposure-values is empty
    // and meter-mode-values is not, meter-mode is kept for every later call on this object.
    if (mCurrentKey == null) {
      for (String key : mKeyAlias) {
        String supportedValueStr = params.get(key + SUPPORTED_VALUES_SUFFIX);
        if (!nullOrEmpty(supportedValueStr)) {
          mCurrentKey = key;
          return supportedValueStr;
        }
      }
    }

    return (mCurrentKey == null) ? null : params.get(mCurrentKey + SUPPORTED_VALUES_SUFFIX);
  }

  @Override
  public void set(Parameters params, String value) {
    if (params != null) {
      List<String> supportList = getSupported(params);
      if ((supportList != null) && (supportList.contains(value))) {
        // A non-null supported list means a key was found, so mCurrentKey is set here.
        params.set(mCurrentKey, value);
      }
    }
  }

  @Override
  public String getDefault(Parameters params) {
    return null;
  }

  @Override
  public List<String> getSupported(Parameters params) {
    String supportedValueStr = getSupportedValues(params);
    return (nullOrEmpty(supportedValueStr)) ?
        null :
            Arrays.asList(supportedValueStr.split(VALUES_SEPERATOR));
  }

  private boolean nullOrEmpty(String val) {
    return ((val == null) || (val.length() == 0));
  }
}
