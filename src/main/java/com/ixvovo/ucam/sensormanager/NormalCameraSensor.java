/*
 * Uses the accelerometer for two jobs chosen by bit flags. Vibration tracking tells the movement
 * listener how long the device has been still. Autofocus triggering runs through
 * AutoFocusCondition. mRegisterSensorRefType holds the union of registered flags. The
 * accelerometer listener is attached when it moves off zero and removed when it returns to zero.
 * For focus on supported devices, a rotation-vector listener with its own condition also feeds
 * focus callbacks.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.ApiHelper;

import java.util.Arrays;

/**
 * Description: vibrate sensor & auto focus sensor
 */
public class NormalCameraSensor extends CameraSensor implements
        SensorEventListener {

    /**
     * A change above this on any axis counts as a shake and restarts the stillness clock.
     */
    private static final float VIBRATE_ACURRACY = 0.5f;

    /**
     * Time of the last shake or registration; stillness is measured from here.
     */
    protected long mLastSensorTime = 0;
    private float[] mLastValues = new float[3];
    protected int mRegisterSensorRefType = 0;

    /**
     * Condition for the accelerometer stream only; the rotation listener has its own.
     */
    private AutoFocusCondition mCondition = null;

    public NormalCameraSensor(Context context) {
        super(context);
        mCondition = new AutoFocusCondition(AutoFocusCondition.ACCELERATOR_SENSOR);
    }

    /**
     * Resets the stillness clock on every call. The base registered flag does not gate this; the
     * accelerometer listener is attached only while the mask is zero, so a second flag reuses it.
     * If an exception occurs, the state bit is not added, but the base flag is already set.
     */
    @Override
    public void registerSensor(int state) {
        mLastSensorTime = System.currentTimeMillis();
        super.registerSensor(state);
        try {
            if (mRegisterSensorRefType == 0) {
                int rate = SensorManager.SENSOR_DELAY_NORMAL;
                // ISW11M gets the fastest delivery rate instead of the normal one.
                if ("ISW11M".equals(Models.getModel())) {
                    rate = SensorManager.SENSOR_DELAY_FASTEST;
                }
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        rate);
            }

            if (ApiHelper.AFTER_GINGERBREAD
                    && state == SensorConst.SENSOR_REF_FOCUS
                    && isSupportedVectorSensor()) {
                mSensorManager.registerListener(mRotateListenr, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

            // OR-ing means a flag registered twice still counts once in the mask.
            mRegisterSensorRefType |= state;
        } catch (NullPointerException e) {
            return;
        } catch (Exception e) {
            return;
        }
    }
    
    /**
     * Example: with the mask at VIBRATE|FOCUS, removing FOCUS leaves VIBRATE. The accelerometer
     * stays attached and the rotation listener is removed. Exceptions are swallowed. The early
     * return for an empty mask also skips clearing the base flag.
     */
    @Override
    public void unRegisterSensor(int state) {
        try {
            // With no state bits left, there is nothing to unregister.
            if (mRegisterSensorRefType == 0) {
                return;
            }
            mRegisterSensorRefType &= ~state;

            if (mRegisterSensorRefType == 0) {
                mSensorManager.unregisterListener(this);
            }

            // The rotation listener is dropped whenever the focus bit is gone, even if other bits
            // remain.
            if (ApiHelper.AFTER_GINGERBREAD && isSupportedVectorSensor()) {
                if ((SensorConst.SENSOR_REF_FOCUS & mRegisterSensorRefType) == SensorConst.SENSOR_REF_FOCUS) {
                    // keep listening
                } else {
                    mSensorManager.unregisterListener(mRotateListenr);
                }
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        super.unRegisterSensor(state);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currTime = System.currentTimeMillis();
        // Example: last shake at 1000 ms and a still reading at 3500 ms reports a moveTime of
        // 2500.
        if ((mRegisterSensorRefType & SensorConst.SENSOR_REF_VIBRATE) != 0) {
            if (Math.abs(mLastValues[0] - event.values[0]) > VIBRATE_ACURRACY
                    || Math.abs(mLastValues[1] - event.values[1]) > VIBRATE_ACURRACY
                    || Math.abs(mLastValues[2] - event.values[2]) > VIBRATE_ACURRACY) {
                mLastSensorTime = currTime;
            } else {
                long moveTime = currTime - mLastSensorTime;
                if (mListener != null) {
                    mListener.onSensorChanged(moveTime, 0);
                }
            }
            // A copy is kept so the next comparison uses this reading's values.
            mLastValues = event.values.clone();
        }

        // The same accelerometer event also drives focus, through its own condition.
        if ((mRegisterSensorRefType & SensorConst.SENSOR_REF_FOCUS) != 0) {
            autoFocusProcess(mCondition, event);
        }
    }

    /**
     * A match triggers focus; otherwise the first reading of a new movement cancels it. Because
     * isFirstMove starts true, cancel is also called on every still reading before the first
     * movement.
     */
    private void autoFocusProcess(AutoFocusCondition mCondition,
            SensorEvent event) {
        if (mFocusListener != null) {
            if (mCondition.isMatchCondition(event.values)) {
                mFocusListener.onAutoFocus();
            } else if (mCondition.isFirstMove()) {
                mFocusListener.cancelAutoFocus();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The rotation-vector stream uses rotation thresholds but the same autoFocusProcess, so both
     * streams can trigger or cancel focus.
     */
    private SensorEventListener mRotateListenr = new SensorEventListener() {

        private AutoFocusCondition mRotateCondition = new AutoFocusCondition(
                AutoFocusCondition.ROTATE_VECTOR_SENSOR);

        @Override
        public void onSensorChanged(SensorEvent event) {
            autoFocusProcess(mRotateCondition, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    /**
     * Returns false only for the listed model strings, which then skip rotation-vector focus.
     */
    private boolean isSupportedVectorSensor() {
        return !Arrays
                .asList("QRD_8625DSDS", "GT_S6358",
                        "W708&W706", "HOSIN_U2",
                        "HOSIN_U6", "DOOV_D770",
                        "vollo_Vi80").contains(Models.getModel());
    }

}
