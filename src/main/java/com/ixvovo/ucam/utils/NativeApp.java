package com.ixvovo.ucam.utils;

/**
 * Plain holder describing an app that can be launched; fields are public and set once by the
 * constructor.
 */
public class NativeApp {
    public String umengTag;
    public String packName;
    public String launchAct;
    public  int[] mIcons;
    public  Class<?> mCls;
    
    /**
     * Common constructor
     * @param umengTag tag used for launch statistic
     * @param pckName package name
     * @param launchAct name of activity that will be launched
     * @param icons icons used for switch dialog
     * @param cls class used for switch dialog
     */
    public NativeApp(String umengTag, String pckName, String launchAct, int[] icons, Class<?> cls) {
        this.umengTag = umengTag;
        this.packName = pckName;
        this.launchAct = launchAct;
        // Stores the caller's array as given, so later changes to it show here.
        this.mIcons = icons;
        this.mCls = cls;
    }
}
