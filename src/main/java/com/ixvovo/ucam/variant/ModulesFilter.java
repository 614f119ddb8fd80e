/*
 * Fills two maps from integer ids to true at construction. The launcher map stays empty and the
 * camera map holds fifteen ids. Both getters return the fields themselves, so changes made by
 * callers change this filter.
 */
package com.ixvovo.ucam.variant;

import java.util.HashMap;

public class ModulesFilter {
    public HashMap<Integer, Boolean> mLauncherModules = new HashMap<Integer, Boolean>();
    public HashMap<Integer, Boolean> mCameraModules = new HashMap<Integer, Boolean>();
    
    public ModulesFilter() {
        setLauncherModules();
        setCameraModules();
    }
    
    /**
     * Adds nothing, so getLaucherModules returns an empty map.
     */
    private void setLauncherModules() {
    }
    // camera mode ids enabled in this variant
    private void setCameraModules() {
        mCameraModules.put(1, true);
        mCameraModules.put(2, true);
        mCameraModules.put(5, true);
        mCameraModules.put(6, true);
        mCameraModules.put(7, true);
        mCameraModules.put(8, true);
        mCameraModules.put(10, true);
        mCameraModules.put(11, true);
        mCameraModules.put(12, true);
        mCameraModules.put(13, true);
        mCameraModules.put(19, true);
        mCameraModules.put(14, true);
        mCameraModules.put(15, true);
        mCameraModules.put(16, true);
        mCameraModules.put(23, true);
    }
    public HashMap<Integer, Boolean> getLaucherModules() {
        return mLauncherModules;
    }
    /**
     * Only listed ids map to true; get on any other id returns null, not false.
     */
    public HashMap<Integer, Boolean> getCameraModules() {
        return mCameraModules;
    }
}
