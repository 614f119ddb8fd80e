package com.ixvovo.ucam.gif;

import android.view.View;
import android.widget.AdapterView;

/** A tap on the post-effect strip applies that effect on top of the frames. */
class EffectItemClickListener implements AdapterView.OnItemClickListener {
    private final GIFEditActivity mActivity;

    EffectItemClickListener(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the effect already chosen does nothing, so it is not applied twice on top of
        // itself.
        if (mActivity.mSelectedFunIndex != position) {
            mActivity.mSelectedFunIndex = position;
            mActivity.handlePostFunEffect(position);
        }
    }
}
