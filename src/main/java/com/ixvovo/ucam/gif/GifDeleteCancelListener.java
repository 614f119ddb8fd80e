/*
 * Negative button of the delete prompt: it only dismisses the dialog, leaving the browser's GIFs
 * and selected positions as they were.
 */
package com.ixvovo.ucam.gif;

import android.content.DialogInterface;

/** Keeps the GIFs and the selection. */
class GifDeleteCancelListener implements DialogInterface.OnClickListener {
    private final GifBrowser mBrowser;

    GifDeleteCancelListener(GifBrowser browser) {
        mBrowser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
