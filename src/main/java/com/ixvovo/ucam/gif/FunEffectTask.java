package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

/** Applies the chosen effect (selectedEffect) to every frame, then offers the post effects. */
class FunEffectTask extends FrameTask {
    FunEffectTask(GIFEditActivity activity) {
        super(activity);
    }

    @Override
    Bitmap edit(Bitmap frame) {
        return mActivity.mEffect.apply(frame, mActivity.selectedEffect);
    }

    @Override
    int doneMessage() {
        // Sent in place of MSG_FRAMES_CHANGED, so the post effects are offered once the frames are
        // done.
        return HanderLogic.MSG_SHOW_POST_EFFECTS;
    }
}
