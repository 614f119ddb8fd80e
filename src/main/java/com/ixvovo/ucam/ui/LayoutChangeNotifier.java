/*
 * Lets a caller set a Listener that receives a view and its new left, top, right and bottom edges.
 */
package com.ixvovo.ucam.ui;

import android.view.View;

public interface LayoutChangeNotifier {
    interface Listener {
        public void onLayoutChange(View view, int left, int top, int right, int bottom);
    }

    public void setOnLayoutChangeListener(Listener listener);
}
