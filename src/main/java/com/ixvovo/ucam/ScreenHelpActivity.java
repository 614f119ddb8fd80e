/*
 * Shows a two-page help pager and then hands over to CameraActivity. onCreate inflates both pages
 * into a HelpViewGroup and registers itself as the page listener. Page changes swap which of two
 * indicator dots is highlighted. A page signal of "1", or the back key, stores "first_use" as
 * true, starts the camera screen and finishes; pausing also finishes, and stopping empties the
 * pager.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScreenHelpActivity extends Activity implements OnHelpPageListener {

    private LayoutInflater layoutInflater;

    private LinearLayout screen1View;
    private LinearLayout screen2View;

    private HelpViewGroup helpLayout;

    private ImageView leftPointImage;
    private ImageView rightPointImage;

    private SharedPreferences preferences;

    @Override
    public void onPageChanged(int parmInt, String parmString) {
        // A string of "1" leaves the help screen. commit() writes the flag before the camera
        // activity starts, and the dots below still update for this same call.
        if (null != parmString && parmString.equals("1")) {
            preferences.edit().putBoolean("first_use", true).commit();
            Intent intent = new Intent();
            intent.setClass(ScreenHelpActivity.this, CameraActivity.class);
            startActivity(intent);
            this.finish();
        }
        // Only indices 0 and 1 exist, one per added page; any other index leaves both dots as they
        // are.
        if (parmInt == 0) {
            this.leftPointImage.setImageResource(R.drawable.info_point_pressed);
            this.rightPointImage.setImageResource(R.drawable.info_point_default);
        } else if (parmInt == 1) {
            this.leftPointImage.setImageResource(R.drawable.info_point_default);
            this.rightPointImage.setImageResource(R.drawable.info_point_pressed);
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.setContentView(R.layout.ucam_help);
        this.layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        this.helpLayout = (HelpViewGroup) findViewById(R.id.scroll_help_layout);
        this.helpLayout.setPageListener(this);
        this.leftPointImage = (ImageView) findViewById(R.id.image_piont_left);
        // The left dot starts highlighted because the pager opens on the first page, before any
        // onPageChanged call.
        this.leftPointImage.setImageResource(R.drawable.info_point_pressed);
        this.rightPointImage = (ImageView) findViewById(R.id.image_piont_right);
        // Inflating with the pager as parent but attachToRoot false gives each page the pager's
        // layout params without attaching it; addPage below adds them in order.
        this.screen1View = (LinearLayout) this.layoutInflater.inflate(R.layout.ucam_help_screen_1, this.helpLayout, false);
        this.screen2View = (LinearLayout) this.layoutInflater.inflate(R.layout.ucam_help_screen_2, this.helpLayout, false);

        this.helpLayout.addPage(this.screen1View, this);
        this.helpLayout.addPage(this.screen2View, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Same exit path as onPageChanged; super.onKeyDown still runs afterwards, so the
            // default back handling also applies.
            preferences.edit().putBoolean("first_use", true).commit();
            Intent intent = new Intent();
            intent.setClass(ScreenHelpActivity.this, CameraActivity.class);
            startActivity(intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including leaving for the camera, ends this activity.
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        helpLayout.removeAllViews();
    }
}
