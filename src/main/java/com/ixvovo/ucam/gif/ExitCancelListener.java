package com.ixvovo.ucam.gif;

import android.content.DialogInterface;

/** "Cancel" of the unsaved-GIF prompt: stays in the editor. */
class ExitCancelListener implements DialogInterface.OnClickListener {
    ExitCancelListener(GIFEditActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; the editor and its frames stay as they were.
        dialog.dismiss();
    }
}
