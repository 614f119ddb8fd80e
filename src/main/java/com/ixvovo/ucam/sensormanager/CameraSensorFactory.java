/*
 * Maps NORMAL_SENSOR and PANORAMA_SENSOR to their sensor classes; any other type yields null, and
 * CameraSensorManager then skips every call.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;

public class CameraSensorFactory {

    public static CameraSensor createSensor(SensorConst.CameraSensorType type,
            Context context) {

        CameraSensor sensor = null;

        switch (type) {
        case NORMAL_SENSOR:
            sensor = new NormalCameraSensor(context);
            break;
        case PANORAMA_SENSOR:
            sensor = new PanoramaCameraSensor(context);
            break;
        default:
            break;
        }

        return sensor;
    }

}
