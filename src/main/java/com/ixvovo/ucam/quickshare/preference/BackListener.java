package com.ixvovo.ucam.quickshare.preference;

import android.view.View;

/** Goes one folder up in MyPathPreference's dialog (closes it at the root). */
class BackListener implements View.OnClickListener {
    /**
     * The preference holds all state; this only forwards the click.
     */
    final MyPathPreference outer;

    BackListener(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.goToParent();
    }
}
