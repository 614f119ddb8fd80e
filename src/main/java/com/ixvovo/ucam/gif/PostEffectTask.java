package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

/** Applies one item of the post-effect strip on top of the frames. */
class PostEffectTask extends FrameTask {
    private final int mIndex;

    PostEffectTask(GIFEditActivity activity, int index) {
        super(activity);
        mIndex = index;
    }

    @Override
    Bitmap edit(Bitmap frame) {
        // mIndex is a place in the post-effect strip. The adapter maps it to the effect.
        return mActivity.mEffect.apply(frame, mActivity.mPostAdapter.getEffect(mIndex));
    }
}
