/*
 * Supplies options-menu callbacks that do nothing: the constructor ignores its activity and both
 * methods return false.
 */
package com.ixvovo.ucam.variant;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class ShowOptionMenu {

    public ShowOptionMenu(Activity activity) {

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

}
