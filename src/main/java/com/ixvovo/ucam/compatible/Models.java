package com.ixvovo.ucam.compatible;

import android.os.Build;

import java.util.Arrays;

/**
 * The device model as a token (android.os.Build.MODEL with '-' and ' ' turned into '_', e.g.
 * "GT-I9300" gives "GT_I9300") and the model checks the camera code makes with it.
 */
public class Models {
    /**
     * Read once when the class loads; the comparison ignores case, so "htc" matches too.
     */
    public static boolean mIsHTCManufacturer = "HTC".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * Worked out once at class load. A null MODEL becomes "", so the startsWith checks below
     * return false instead of throwing.
     */
    private static final String sModel = normalize(Build.MODEL);
    private static final String sSeries = normalize(Build.DEVICE);

    private static String normalize(String s) {
        return (s == null) ? "" : s.replace('-', '_').replace(' ', '_');
    }

    public static String getModel() {
        return sModel;
    }

    /**
     * The device (board family) name, normalised like the model.
     */
    public static String getSeries() {
        return sSeries;
    }

    /**
     * False only when the CPU offers nothing newer than the ARMv5/v6 "armeabi" ABI.
     */
    public static boolean afterARMv6() {
        String[] abis = Build.SUPPORTED_ABIS;
        // With no ABI list, the device counts as newer than ARMv6.
        if (abis == null || abis.length == 0) {
            return true;
        }
        for (String abi : abis) {
            // Any entry other than "armeabi" is enough, e.g. {"armeabi-v7a", "armeabi"} gives
            // true.
            if (!"armeabi".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLaJiaoPepper() {
        return "lajiao".equalsIgnoreCase(Build.BRAND) || "lajiao".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * SensorEvent delivers orientation values from Gingerbread on; older systems need the legacy
     * listener.
     */
    public static boolean isSensorEventSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSamsungGalaxyS() {
        // The lists hold normalised names, with '_' where the model has '-' or ' '.
        return Arrays.asList("GT_I9000", "GT_I9008L", "SC_02B", "SGH_T959").contains(sModel);
    }

    public static boolean isSamsungGalaxySII() {
        return Arrays.asList("GT_I9100", "GT_I9100G", "SC_02C", "ISW11SC").contains(sModel);
    }

    public static boolean isSamsungGalaxySIII() {
        return Arrays.asList("GT_I9300", "GT_I9308", "SC_06D", "SCL21").contains(sModel);
    }

    public static boolean isSamsungSM_N920() {
        return sModel.startsWith("SM_N920");
    }

    public static boolean isNexus_5X() {
        // The space of "Nexus 5X" became '_'. This match is case-sensitive.
        return "Nexus_5X".equals(sModel);
    }

    /**
     * Qualcomm reference design builds name their model "QRD_...".
     */
    public static boolean isQrd() {
        return sModel.startsWith("QRD");
    }

    /**
     * Models whose front camera delivers its data flipped vertically; none is known to this tree.
     */
    public static boolean isFrontVerticalDataMirror() {
        return false;
    }

    public static boolean isOppoX() {
        // The brand match ignores case, but the "X" of the model must be upper case.
        return "OPPO".equalsIgnoreCase(Build.BRAND) && sModel.startsWith("X");
    }

    public static boolean isInhon() {
        return sModel.startsWith("Inhon");
    }

    /**
     * A heap limit of 24 MB or less.
     */
    public static boolean isSmallMemoryDevice() {
        // 24 * 1024 * 1024 = 25,165,824 bytes, and a limit of exactly that still counts as small.
        return Runtime.getRuntime().maxMemory() <= 24L * 1024 * 1024;
    }

    /**
     * Settings.System.SCREEN_BRIGHTNESS_MODE exists from Froyo on.
     */
    public static boolean isSupportedBrightnessMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isLenovoKX() {
        return sModel.startsWith("Lenovo_K");
    }
}
