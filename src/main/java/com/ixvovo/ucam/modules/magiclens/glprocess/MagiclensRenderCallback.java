package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;

/**
 * GL thread side of the lens view: MagicLensRender hands its surface events to it.
 */
public interface MagiclensRenderCallback {
    /**
     * Called on the GL thread. GL objects from a previous surface belong to a lost context.
     */
    void surfaceCreated(Context context);

    void surfaceChanged(int width, int height);

    void onDrawFrame();
}
