/*
 * Shows a static thanks screen whose only behaviour is a back control that finishes the activity.
 */
package com.ixvovo.ucam.settings.widget;

import android.os.Bundle;
import android.view.View;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;

public class ThanksActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        setScreenBrightness();
        // Tapping the title back control closes this screen and returns to the previous one.
        findViewById(R.id.thanks_title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThanksActivity.this.finish();
                    }
                });
    }
}
