/*
 * Dialog button handler: dismisses the prompt first, then finishes the editor activity, dropping
 * whatever unsaved GIF it holds.
 */
package com.ixvovo.ucam.gif;

import android.content.DialogInterface;

/** "Exit" of the unsaved-GIF prompt: leaves the editor. */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final GIFEditActivity mActivity;

    ExitConfirmListener(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.finish();
    }
}
