/*
 * Lets the user pick another picture by tapping the share screen's thumbnail.
 */
package com.ixvovo.ucomm.sns;

import android.view.View;

/** Tapping the thumbnail picks another picture. */
class ThumbClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    ThumbClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.pickImage();
    }
}
