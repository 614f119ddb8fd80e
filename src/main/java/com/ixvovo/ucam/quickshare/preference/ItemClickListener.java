/*
 * On a tap, makes the chosen path current, shows it, enables the confirm button and lists that
 * folder's contents.
 */
package com.ixvovo.ucam.quickshare.preference;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped folder of MyPathPreference's list and makes it the one Confirm saves.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final MyPathPreference outer;

    ItemClickListener(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when no list is loaded or the position lies past its end.
        if (outer.pathList == null || position >= outer.pathList.size())
            return;
        outer.currentPath = (String) outer.pathList.get(position);
        outer.currentDirView.setText(outer.currentPath);
        outer.confirmButton.setEnabled(true);
        outer.loadFolder(outer.currentPath);
    }
}
