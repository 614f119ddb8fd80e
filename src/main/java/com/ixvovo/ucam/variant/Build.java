/*
 * Fixed build-time switches for the app's variant. Each Flag wraps one boolean that is set when it
 * is constructed and never changes, and the public Flag constants turn features on or off. The
 * isX() predicates each compare a literal name against VARIANT, which is "main", so in this build
 * every one of them returns false.
 */
package com.ixvovo.ucam.variant;

/**
 * Build-variant switches. This tree builds the plain, main variant: the features its main path
 * shows are on, carrier and vendor variants are off.
 */
public final class Build {

    /**
     * One on/off feature switch of the variant.
     */
    public static final class Flag {
        /**
         * Final and set only by the constructor, so a flag keeps the same value for the life of
         * the process.
         */
        private final boolean mOn;

        /**
         * Package-private, so only this package can create flags; other code reads the public
         * constants below.
         */
        Flag(boolean on) {
            mOn = on;
        }

        public boolean isOn() {
            return mOn;
        }

        public boolean isOff() {
            return !mOn;
        }
    }

    /** Name of the variant built; the isX() predicates compare against it. */
    private static final String VARIANT = "main";

    /**
     * The first nine flags are on and the eight from MODULE_MENU_GALLERY onward are off.
     */
    public static final Flag UCAM_FULL_SIZE = new Flag(true);
    public static final Flag FEEDBACK = new Flag(true);
    public static final Flag RATING = new Flag(true);
    public static final Flag ABOUT_US = new Flag(true);
    public static final Flag UPGRADE_CHECK = new Flag(true);
    public static final Flag RESOURCE_DOWNLOAD = new Flag(true);
    public static final Flag PANORAMA = new Flag(true);
    public static final Flag MODULE_MENU_GRID = new Flag(true);
    public static final Flag UMENG_PUSH = new Flag(true);
    public static final Flag MODULE_MENU_GALLERY = new Flag(false);
    public static final Flag PORTRAIT_PANORAMA = new Flag(false);
    public static final Flag LAUNCHERON = new Flag(false);
    public static final Flag SHAKE = new Flag(false);
    public static final Flag CONFIRM_NETWORK_PERMISSION = new Flag(false);
    public static final Flag SHOW_PERMISSION_NOTICE = new Flag(false);
    public static final Flag SHUTTER_SOUND_ENFORCED = new Flag(false);
    public static final Flag TEST_VERSION = new Flag(false);

    /**
     * Private constructor: the class holds only static members and has no instances.
     */
    private Build() {
    }

    /**
     * VARIANT is the receiver of equals, so a null argument returns false instead of throwing.
     */
    private static boolean is(String variant) {
        return VARIANT.equals(variant);
    }

    /**
     * Every predicate passes a literal that differs from "main", so all sixteen return false here.
     */
    public static boolean isPepper() { return is("pepper"); }
    public static boolean isKDDI() { return is("kddi"); }
    public static boolean isQrd() { return is("qrd"); }
    public static boolean isHosin() { return is("hosin"); }
    public static boolean isTelecomCloud() { return is("telecomcloud"); }
    public static boolean isSourceNext() { return is("sourcenext"); }
    public static boolean isDocomo() { return is("docomo"); }
    public static boolean isTapnow() { return is("tapnow"); }
    public static boolean isMopita() { return is("mopita"); }
    public static boolean isMeizu() { return is("meizu"); }
    public static boolean isKonka() { return is("konka"); }
    public static boolean isLajiao() { return is("lajiao"); }
    public static boolean isGoogle() { return is("google"); }
    public static boolean isGooglePro() { return is("googlepro"); }
    public static boolean isPreInstall() { return is("preinstall"); }
    public static boolean isDopod() { return is("dopod"); }
}
