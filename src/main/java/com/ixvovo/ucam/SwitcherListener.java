package com.ixvovo.ucam;

/**
 * Told by a Switcher when its state changes, before the new state is stored.
 */
public interface SwitcherListener {
    /**
     * onOff is the new state. The Switcher still holds the old state during this call.
     */
    void onSwitchChanged(Switcher source, boolean onOff);
}
