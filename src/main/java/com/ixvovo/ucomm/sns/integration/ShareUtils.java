package com.ixvovo.ucomm.sns.integration;

/** Variant switches for sharing, set at start by VariantInitializer. */
public class ShareUtils {
    /**
     * Static, so the switches hold for the whole process once set.
     */
    private static boolean sOuterSns;
    private static boolean sSnsShareOn;

    /** Share through other apps (ACTION_SEND) rather than the built-in share screen. */
    public static void setOuterSns(boolean outer) {
        sOuterSns = outer;
    }

    public static void setSnsShareOn(boolean on) {
        sSnsShareOn = on;
    }
}
