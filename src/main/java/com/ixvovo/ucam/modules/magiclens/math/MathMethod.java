package com.ixvovo.ucam.modules.magiclens.math;

/**
 * Float helpers for the vector and matrix classes.
 */
public class MathMethod {

    public static float sqrt(float value) {
        // Computed in double and narrowed to float; a negative value gives NaN.
        return (float) Math.sqrt(value);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }
}
