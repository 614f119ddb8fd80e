package com.ixvovo.ucam.modules.magiclens;

/**
 * data structure for holding current effect info.
 */
public class MagiclensInfo {
    /** effect type */
    public String type;
    /** camera id */
    public int camId;
    /** rotation */
    public int rotation;
    /** width of touch views */
    public int touchWidth;
    /** height of touch views */
    public int touchHeight;
    /** touch point */
    public float touchX, touchY;
    /** special parameter */
    public Object specParam;
    /**
     * Effect strength, read from the view's getPercent().
     */
    public float fpercent;
}
