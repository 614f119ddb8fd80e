/*
 * Callback interface for module menu visibility changes and module switches.
 */
package com.ixvovo.ucam.modules.menu;

public interface OnModuleMenuVisibleListener {
    void onVisible(int visible);
    void onChangeModule();
}
