/*
 * Starts the share, first showing the variant's permission notice when one is set and needs to be
 * shown.
 */
package com.ixvovo.ucomm.sns;

import android.content.DialogInterface;
import android.view.View;

/** Shares the picture, after the variant's notice when it shows one. */
class ShareClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    ShareClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // A true answer means the notice's dialog is showing, and its button runs the share later.
        // A null notice or a false answer leads to sharing right away.
        if (ShareActivity.sPermissionNotice != null
                && ShareActivity.sPermissionNotice.showDialogIfNeeded(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.shareImage();
                    }
                })) {
            return;
        }
        mActivity.shareImage();
    }
}
