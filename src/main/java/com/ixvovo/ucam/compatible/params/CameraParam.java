/*
 * Base class for typed accessors over Camera.Parameters. Each subclass reads, writes, gives a
 * default for and lists the supported values of one setting, for the camera id it was built with.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera.Parameters;

import com.ixvovo.ucam.CameraHolder;

import java.util.List;

/**
 * CameraParam define the operation of Camera.Parameters.
 */
public abstract class CameraParam<T> extends Object {
  protected final int mCameraId;

  protected CameraParam(int cid) {
    mCameraId = cid;
  }

  public boolean isFrontCamera() {
      // Asks the shared CameraHolder about the stored id, which lets subclasses vary their rules
      // by front or back camera.
      return CameraHolder.instance().isFrontCamera(mCameraId);
  }

  public abstract T get(Parameters params);
  public abstract void set(Parameters params, T value);
  public abstract T getDefault(Parameters params);
  public abstract List<T> getSupported(Parameters params);
}
