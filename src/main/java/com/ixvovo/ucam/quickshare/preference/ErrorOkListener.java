package com.ixvovo.ucam.quickshare.preference;

import android.content.DialogInterface;

/** Closes the "folder cannot be listed" message of MyPathPreference. */
class ErrorOkListener implements DialogInterface.OnClickListener {
    final MyPathPreference outer;

    ErrorOkListener(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the message; nothing of the preference changes.
        dialog.dismiss();
    }
}
