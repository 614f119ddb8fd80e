/*
 * Creates one sensor through the factory and forwards listener setup and registration to it. When
 * the factory returns null, each call is silently skipped. It also defines the callback interfaces
 * the sensors call: one to start and cancel autofocus, one to report how long the device has
 * stayed still.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;

public class CameraSensorManager {

    private CameraSensor mSensor = null;

    public CameraSensorManager(Context context, SensorConst.CameraSensorType type) {

        mSensor = CameraSensorFactory.createSensor(type, context);
    }

    public void setListener(CameraSensorListener listener) {
        if (mSensor != null) {
            mSensor.setListener(listener);
        }
    }

    public void setAngleListener(PanoramaCameraSensor.PanoramaSensorListener listener) {
        if (mSensor != null) {
            mSensor.setAngleListener(listener);
        }
    }

    public void setAutoFocusListener(CameraSensorAutoFocusListener listener) {
        if (mSensor != null) {
            mSensor.setAutoFocusListener(listener);
        }
    }

    /**
     * state is a SENSOR_REF bit flag handed through unchanged to the sensor.
     */
    public void registerSensor(int state) {
        if (mSensor != null) {
            mSensor.registerSensor(state);
        }
    }

    public void unRegisterSensor(int state) {
        if (mSensor != null) {
            mSensor.unRegisterSensor(state);
        }
    }

    public interface CameraSensorAutoFocusListener {
        public void onAutoFocus();

        public void cancelAutoFocus();
    }

    /**
     * NormalCameraSensor passes the milliseconds since the last shake as moveTime and always 0 as
     * angle.
     */
    public interface CameraSensorListener {
        /**
         * @param moveTime
         *            : time the device has been still
         */
        public void onSensorChanged(long moveTime, long angle);
    }

}
