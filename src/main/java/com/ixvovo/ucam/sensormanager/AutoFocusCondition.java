/*
 * Decides from successive three-axis readings when the device has moved and then settled, which is
 * the signal to focus. A change above the move threshold on any axis, compared with the previous
 * reading, enters the moving state. While moving, STABLE_TIMES consecutive readings within the
 * stable threshold of their predecessor end the movement and report a match. State carries across
 * calls, so each sensor stream needs its own instance.
 */
package com.ixvovo.ucam.sensormanager;

/**
 * Description: checks the sensor data and decides whether a focus is needed.
 * 
 */
public class AutoFocusCondition {
    public static final int ACCELERATOR_SENSOR = 0;
    public static final int ROTATE_VECTOR_SENSOR = 1;
    private static final float ACCEL_MOVE_THRESHOLD = 1.2f;
    private static final float ACCEL_STABLE_THRESHOLD = 0.4f;
    private static final float ROTATION_MOVE_THRESHOLD = 0.6f;
    private static final float ROTATION_STABLE_THRESHOLD = 0.6f;
    private static final int STABLE_TIMES = 12;

    private float[] mPrevSensorStatus = { 0, 0, 0 };
    private int mStableTimes = 0;
    private boolean mMovingState = false;
    private boolean mIsFirstMove = true;
    private int mSensorType = ACCELERATOR_SENSOR;

    private float mMoveThresHold = ACCEL_MOVE_THRESHOLD;
    private float mStableThresHold = ACCEL_STABLE_THRESHOLD;

    /**
     * Any type other than ROTATE_VECTOR_SENSOR keeps the accelerometer thresholds.
     */
    public AutoFocusCondition(int type) {
        if (type == ROTATE_VECTOR_SENSOR) {
            mMoveThresHold = ROTATION_MOVE_THRESHOLD;
            mStableThresHold = ROTATION_STABLE_THRESHOLD;
        }
    }

    /**
     * Also clears the first-move flag, so after a match isFirstMove reads false until the next
     * movement starts.
     */
    private void reset() {
        mMovingState = false;
        mStableTimes = 0;
        mIsFirstMove = false;
    }

    public boolean isFirstMove() {
        return mIsFirstMove;
    }

    /**
     * Needs at least three values. Example with accelerometer thresholds: previous (0,0,9.8) and
     * current (1.5,0,9.8) differ by more than 1.2, so moving starts; then twelve readings in a
     * row, each within 0.4 of the last, make this return true.
     */
    public boolean isMatchCondition(float[] values) {
        boolean ret = false;
        float[] mCurrSensorStatus = values;
        if (mMovingState
                || Math.abs(mCurrSensorStatus[0] - mPrevSensorStatus[0]) > mMoveThresHold
                || Math.abs(mCurrSensorStatus[1] - mPrevSensorStatus[1]) > mMoveThresHold
                || Math.abs(mCurrSensorStatus[2] - mPrevSensorStatus[2]) > mMoveThresHold) {
            // Becomes true only on the reading that switches from still to moving.
            mIsFirstMove = !mMovingState;
            mMovingState = true;
            if (Math.abs(mCurrSensorStatus[0] - mPrevSensorStatus[0]) <= mStableThresHold
                    && Math.abs(mCurrSensorStatus[1] - mPrevSensorStatus[1]) <= mStableThresHold
                    && Math.abs(mCurrSensorStatus[2] - mPrevSensorStatus[2]) <= mStableThresHold) {
                mStableTimes++;
            } else {
                // reset mStableTimes, so mStableTimes must reach the
                // threshold continuously.
                mStableTimes = 0;
            }
            // The baseline updates only while moving. When still it stays fixed, so slow drift
            // adds up until it crosses the move threshold. Because it starts at zero, a first
            // reading with any axis above the move threshold starts moving at once.
            System.arraycopy(mCurrSensorStatus, 0, mPrevSensorStatus, 0,
                    mPrevSensorStatus.length);
            if (mStableTimes >= STABLE_TIMES) {
                reset();
                ret = true;
            }
        }
        return ret;
    }
}
