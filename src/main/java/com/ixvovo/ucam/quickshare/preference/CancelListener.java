/*
 * Dismisses the folder dialog, then calls clear on the preference. The stored value and summary
 * are left unchanged.
 */
package com.ixvovo.ucam.quickshare.preference;

import android.view.View;

/** Closes MyPathPreference's dialog without storing a folder. */
class CancelListener implements View.OnClickListener {
    final MyPathPreference outer;

    CancelListener(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.dialog.dismiss();
        outer.clear();
    }
}
