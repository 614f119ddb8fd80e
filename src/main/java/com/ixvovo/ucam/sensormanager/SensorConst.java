/*
 * Holds sensor reference bit flags, with ALL equal to VIBRATE | FOCUS, and the camera sensor
 * kinds.
 */
package com.ixvovo.ucam.sensormanager;

public class SensorConst {
    
    public static int SENSOR_REF_VIBRATE    = 0x0001;
    public static int SENSOR_REF_FOCUS      = 0x0002;
    public static int SENSOR_REF_ALL        = 0x0003;
    
    
    public enum CameraSensorType{
        PANORAMA_SENSOR,
        NORMAL_SENSOR;
    }
    
}
