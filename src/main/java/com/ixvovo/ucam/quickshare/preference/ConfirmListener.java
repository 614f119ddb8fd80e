package com.ixvovo.ucam.quickshare.preference;

import android.view.View;

/** Stores the folder shown in MyPathPreference's dialog as its value and closes the dialog. */
class ConfirmListener implements View.OnClickListener {
    final MyPathPreference outer;

    ConfirmListener(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        String path = outer.currentPath;
        // Value and summary take the same path, so the summary shows what was stored.
        outer.setValue(path);
        outer.setSummary(path);
        outer.dialog.dismiss();
        outer.clear();
    }
}
