/*
 * Wraps the ISO setting, which Parameters exposes only as raw strings under the iso and iso-values
 * keys. getSupported splits the reported value list, replaces it with a fixed set for one model,
 * and hides the setting when fewer than two values remain. It also drops specific entries for
 * three other models. set writes only values found in that list.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ISO define the operation of camera camparams iso.
 */
public class ISO extends CameraParam<String> {

  private ISO(int cid) {
    super(cid);
  }

  public static final ISO instance(int cameraId) {
    return new ISO(cameraId);
  }

  @Override
  public String get(Parameters params) {
    return params.get("iso");
  }

  @Override
  public void set(Parameters params, String value) {
    if (CameraUtils.isSupported(value, getSupported(params))) {
      params.set("iso", value);
    }
  }

  @Override
  public String getDefault(Parameters params) {
    return "auto";
  }

  @Override
  public List<String> getSupported(Parameters params) {
    if (params == null) {
          return null;
      }
    // A null split result is handled both by the fixed-set branch and by the size check below.
    ArrayList<String> supportList = CommentUtils.split(params == null ? null : params.get("iso-values"));
    if ("baylake".equals(Models.getModel())) {
      // replace the reported values with a fixed set of five.
    if (supportList == null ) {
          supportList = new ArrayList<String>();
      }
      supportList.clear();
      supportList.add("iso-auto");
      supportList.add("iso-100");
      supportList.add("iso-200");
      supportList.add("iso-400");
      supportList.add("iso-800");
    }

      // A single value offers no choice, so lists of size zero or one are reported as null.
      if (supportList == null || supportList.size() <= 1) {
          return null;
      }

      // Entry removal happens after the size check, so a two-value list can come back with a
      // single entry.
      if ("HTL21".equals(Models.getModel())) {
          supportList.remove("ISO1600");
      } else if ("SC_03D".equals(Models.getModel())) {
          supportList.remove("1600");
      } else if ("IS03".equals(Models.getModel())) {
          supportList.remove("auto-high");
          supportList.remove("auto-superhigh");
      }
      return supportList;
  }
}
