/*
 * Wraps the flash-mode setting and adjusts both the reported list and the value written, per
 * device model. getSupported pads the driver's list with on and off, drops auto or adds torch for
 * listed models, and returns null when flash should be hidden. set maps on and torch to each other
 * on certain models, then writes only a supported value that differs from the current one.
 * setFlashTorch and cancelFlashTorch both go through set, so the same model mapping applies to
 * them.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import com.ixvovo.ucam.compatible.Models;

import java.util.Arrays;
import java.util.List;

public class FlashMode extends CameraParam<String> {

  private FlashMode(int cid) {
    super(cid);
  }

  public static FlashMode instance(int cameraId) {
    return new FlashMode(cameraId);
  }

  @Override
  public String get(Parameters params) {
    // Safe for null params, which yield a null mode.
    return params == null ? null : params.getFlashMode();
  }

  @Override
  public void set(Parameters params, String value) {
    if (params != null) {
      // A null value falls back to getDefault, so set(params, null) applies auto or off.
      if (value == null) {
          value = getDefault(params);
      }
      // On these two models a request for on is written as torch.
      if (value.equals(Parameters.FLASH_MODE_ON)
          && ("ISW16SH".equals(Models.getModel())
              || "SHL21".equals(Models.getModel()))) {
        value = Parameters.FLASH_MODE_TORCH;
      }
      // On these models a request for torch is written as on, which is why cancelFlashTorch also
      // treats on as active torch for them.
      if (value.equals(Parameters.FLASH_MODE_TORCH)
          && ("IS11SH".equals(Models.getModel())
              || "IS11CA".equals(Models.getModel())
              || "INFOBAR_A01".equals(Models.getModel())
              || "N_04C".equals(Models.getModel())
              || "SH_12C".equals(Models.getModel()))) {
        value = Parameters.FLASH_MODE_ON;
      }
      // The write is skipped when the mode is already current or is absent from the padded list.
      // The list is rebuilt on every getSupported call.
      if ((!value.equals(get(params)))
          && (getSupported(params) != null)
          && (getSupported(params).contains(value))) {
        params.setFlashMode(value);
      }
    }
  }

  @Override
  public String getDefault(Parameters params) {
    // Stays auto when the list is null. For example, a model listed in isSupportedAutoFlash has
    // its list padded to off and on with auto removed, so off is chosen.
    String flashMode = Parameters.FLASH_MODE_AUTO;
    if (getSupported(params) != null) {
      if (Models.isQrd()) {
          flashMode = Parameters.FLASH_MODE_OFF;
      } else if (getSupported(params).contains(Parameters.FLASH_MODE_AUTO)) {
        flashMode = Parameters.FLASH_MODE_AUTO;
      } else if (getSupported(params).contains(Parameters.FLASH_MODE_OFF)) {
        flashMode = Parameters.FLASH_MODE_OFF;
      }
    }
    return flashMode;
  }

  @Override
  public List<String> getSupported(Parameters params) {
    if (params == null) {
      return null;
    }
    List<String> supportList = params.getSupportedFlashModes();
    if (supportList == null) {
      return null;
    } else if (supportList.size() <= 1) {
      return null;
    } else if ("P_04D".equals(Models.getModel())
               || "Nexus_7".equals(Models.getModel())
               || "baylake".equals(Models.getModel())) {
      return null;
    } else if ("Lenovo_P700".equals(Models.getModel())) {
      return null;
    } else {
      // Because of this padding, every list that survives the checks above offers both on and off.
      if (!supportList.contains(Parameters.FLASH_MODE_ON)) {
        supportList.add(Parameters.FLASH_MODE_ON);
      }
      if (!supportList.contains(Parameters.FLASH_MODE_OFF)){
        supportList.add(Parameters.FLASH_MODE_OFF);
      }

      if (!isSupportedAutoFlash()) {
        supportList.remove(Parameters.FLASH_MODE_AUTO);
      }

      // Torch is appended for the models listed in needAddTorch.
      if (this.needAddTorch()) {
        supportList.add(Parameters.FLASH_MODE_TORCH);
      }
    }
    return supportList;
  }

  private boolean needAddTorch() {
    // The list is built again on each call and matched against Models.getModel.
    List<String> mTorchList = Arrays.asList(
        "IS11SH",
        "IS11CA",
        "INFOBAR_A01",
        "IS04FV",
        "GT_S5830i",
        "N_04C",
        "SH_12C");
    return mTorchList.contains(Models.getModel());
  }

  public void setFlashTorch(Parameters params) {
    if (params != null) {
      // This goes through set, so on models that map torch to on, the value actually written is
      // on.
      String setValue = Parameters.FLASH_MODE_TORCH;
      if (getSupported(params) != null) {
        if (getSupported(params).contains(setValue)) {
          set(params, setValue);
        }
      }
    }
  }

  public void cancelFlashTorch(Parameters params) {
    if (params != null) {
      // Reverts to off only when torch is currently active (sent as on by some models), so other
      // modes stay as they are.
      if (params.getFlashMode() != null
          && (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)
              || (params.getFlashMode().equals(Parameters.FLASH_MODE_ON)
                  && ("IS11SH".equals(Models.getModel())
                      || "IS11CA".equals(Models.getModel())
                      || "INFOBAR_A01".equals(Models.getModel())
                      || "N_04C".equals(Models.getModel())
                      || "SH_12C".equals(Models.getModel()))))) {
        // getSupported always adds off, so this check passes whenever the list is non-null.
        String setValue = Parameters.FLASH_MODE_OFF;
        if (getSupported(params) != null) {
          if (getSupported(params).contains(setValue)) {
            set(params, setValue);
          }
        }
      }
    }
  }
  /* models in this list do not support the auto flash mode */
  private boolean isSupportedAutoFlash() {
    // For models in this list, auto is removed in getSupported, which in turn makes getDefault
    // pick off.
    List<String> mList = Arrays.asList(
        "IS11CA",
        "IS11N",
        "IS11PT",
        "IS14SH",
        "SH_06D",
        "SC_02E",
        "SC_02C",
        "N_05D",
        "F_03E",
        "SH_03C",
        "T_02D",
        "SO_02E",
        "SH_02E",
        "F_03E");
      if (mList.contains(Models.getModel())) {
        return false;
      }
      return true;
  }
}
