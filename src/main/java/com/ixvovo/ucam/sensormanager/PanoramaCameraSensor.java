/*
 * Turns orientation readings into throttled integer callbacks for panorama capture. registerSensor
 * picks either the SensorEvent orientation listener or the legacy bit-mask listener, depending on
 * Models.isSensorEventSupported(). unRegisterSensor applies the same test, so the matching
 * listener is removed. Both listeners share mSensorLastChangedTime and pass the second and third
 * axes to mListener and the first axis to mAngleListener, at most once per interval.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.variant.Build;

public class PanoramaCameraSensor extends CameraSensor {

    /**
     * Time of the last forwarded reading in milliseconds, where 0 means none yet. It is not reset
     * on unregister, so after a long pause the next reading is forwarded at once.
     */
    private long mSensorLastChangedTime = 0;

    // must set mListener and call registerSensor to make it work normally
    public PanoramaCameraSensor(Context context) {
        super(context);
    }

    public interface PanoramaSensorListener {
        void angleChanged(int angle);
    }

    private SensorEventListener mTypeOrientationListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float pitch = event.values[0];
            float roll = event.values[1];
            float yaw = event.values[2];
            long time = System.currentTimeMillis();

            if (mSensorLastChangedTime == 0) {
                mSensorLastChangedTime = time;
            }

            // The first reading only stamps the time, so nothing is sent until 200 ms later. A
            // reading at 1000 stores 1000, one at 1150 is dropped, and one at 1200 is sent and
            // restamps.
            if ((time - mSensorLastChangedTime) >= 200) {
                if (mListener != null) {
                    mListener.onSensorChanged((int) roll, (int) yaw);
                }
                if (mAngleListener != null) {
                    mAngleListener.angleChanged((int) pitch);
                }
                
                mSensorLastChangedTime = time;    
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    private SensorListener mMyOrientationListener = new SensorListener() {

        @Override
        public void onSensorChanged(int sensor, float[] values) {
            long time = 0;
            float pitch = 0;
            float roll = 0;
            float yaw = 0;

            // Legacy values are scaled by 9 and then truncated by the int casts below, so 10.5
            // becomes 94.5 and then 94.
            pitch = (values[0] * 9);
            roll = (values[1] * 9);
            yaw = (values[2] * 9);
            
            time = System.currentTimeMillis();
            if (mSensorLastChangedTime == 0) {
                mSensorLastChangedTime = time;
            }

            // This path throttles at 100 ms, half the interval of the SensorEvent path.
            if ((time - mSensorLastChangedTime) >= 100) {
                if (mListener != null) {
                    // in portrait panorama the first axis value replaces the third one
                    if(Build.PORTRAIT_PANORAMA.isOn()){
                        mListener.onSensorChanged((int) roll, (int) pitch);
                    } else {
                        mListener.onSensorChanged((int) roll, (int) yaw);
                    }
                }
                if (mAngleListener != null) {
                    mAngleListener.angleChanged((int) pitch);
                }
                
                mSensorLastChangedTime =  time;
            }
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {
        }
    };

    /**
     * The superclass registration runs first. The Models check in unRegisterSensor must stay in
     * step with this one, or the wrong listener is removed.
     */
    @Override
    public void registerSensor(int type) {
        super.registerSensor(type);
        if (Models.isSensorEventSupported()) {
            Sensor sensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(mTypeOrientationListener, sensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // legacy sensor bit mask: orientation | accelerometer
            mSensorManager.registerListener(mMyOrientationListener,
                    3,
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void unRegisterSensor(int type) {
        // Does nothing when mIsRegister is false; otherwise it removes the listener before the
        // superclass does its own teardown.
        if (mIsRegister) {
            if (Models.isSensorEventSupported()) {
                mSensorManager.unregisterListener(mTypeOrientationListener);
            } else {
                mSensorManager.unregisterListener(mMyOrientationListener);
            }
            super.unRegisterSensor(type);
        }
    }

}
