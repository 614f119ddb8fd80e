package com.ixvovo.ucomm.sns;

/** Degrees as the EXIF GPS rational text "d/1,m/1,s/1000" (the sign is dropped; EXIF keeps it in the Ref tags). */
public class ConvertGPS {

    public static String convertToText(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        value = (value - d) * 60;
        int m = (int) value;
        long s = Math.round((value - m) * 60 * 1000);
        // Rounding can reach a full minute, e.g. 59.9996 seconds gives 60000; it carries into
        // minutes, and 60 minutes into degrees.
        if (s >= 60000) {
            s -= 60000;
            m++;
        }
        if (m >= 60) {
            m -= 60;
            d++;
        }
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
