/*
 * Calls for showing that focusing started, succeeded or failed, and for clearing that display.
 */
package com.ixvovo.ucam.ui;

public interface FocusIndicator {
    public void showStart();
    public void showSuccess(boolean timeout);
    public void showFail(boolean timeout);
    public void clear();
}
