package com.ixvovo.ucam.ui;

/**
 * Callback for the end of an animation.
 */
interface OnAnimationEndListener {
    void onAnimationEnd();
}
