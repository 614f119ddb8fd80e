package com.ixvovo.ucam.ui;

/**
 * A view that turns its content to follow the device orientation.
 */
public interface Rotatable {
    /**
     * @param orientation degrees, counter-clockwise turn of the content
     * @param animation whether to turn smoothly
     */
    public void setOrientation(int orientation, boolean animation);
}
