/*
 * Base sensor holder. It gets the SensorManager from an Activity context and stores the movement,
 * panorama-angle and autofocus listeners for subclasses to call. Registration here only flips a
 * flag; subclasses override both calls to attach real sensor listeners and call up to keep the
 * flag current.
 */
package com.ixvovo.ucam.sensormanager;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;

public class CameraSensor {

    protected SensorManager mSensorManager = null;
    protected CameraSensorManager.CameraSensorListener mListener = null;
    protected PanoramaCameraSensor.PanoramaSensorListener mAngleListener = null;
    protected CameraSensorManager.CameraSensorAutoFocusListener mFocusListener = null;
    protected boolean mIsRegister = false;

    /**
     * The context must be an Activity, or the cast throws.
     */
    public CameraSensor(Context context) {
        mSensorManager = (SensorManager) ((Activity) context)
                .getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(CameraSensorManager.CameraSensorListener listener) {
        this.mListener = listener;
    }

    public void setAngleListener(PanoramaCameraSensor.PanoramaSensorListener listener) {
        this.mAngleListener = listener;
    }

    public void setAutoFocusListener(CameraSensorManager.CameraSensorAutoFocusListener listener) {
        this.mFocusListener = listener;
    }

    /**
     * @param state
     *            , which sensor references to unregister
     */
    public void unRegisterSensor(int state) {
        mIsRegister = false;
    }

    /**
     * A call made while already registered returns with no change.
     */
    public void registerSensor(int state) {
        if (mIsRegister) {
            return;
        }
        mIsRegister = true;
    }

}
