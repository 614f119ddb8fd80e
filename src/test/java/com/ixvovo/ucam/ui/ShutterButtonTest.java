/*
 * Checks that ShutterButton turns changes in its pressed state into focus reports and a click into
 * a shutter click. A repeated press reports focus only once. The release's "focus false" is
 * reported after the click, once the main looper is idled.
 */
package com.ixvovo.ucam.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShutterButtonTest {

    @Test
    public void pressFocusesAndReleaseClicksOnceThenEndsFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShutterButton button = new ShutterButton(activity, null);
        activity.setContentView(button);
        final List<String> calls = new ArrayList<String>();
        button.setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
            @Override
            public void onShutterButtonFocus(boolean pressed) {
                calls.add("focus " + pressed);
            }

            @Override
            public void onShutterButtonClick() {
                calls.add("click");
            }
        });
        button.setPressed(true);
        // The second press changes nothing, so no second "focus true" is reported.
        button.setPressed(true);
        assertEquals("[focus true]", calls.toString());
        // as a View does on ACTION_UP: the pressed state goes, then the click runs
        button.setPressed(false);
        button.performClick();
        // "focus false" was set before the click but lands after it, so the button defers that
        // report; idling the main looper lets it run.
        ShadowLooper.idleMainLooper();
        assertEquals("[focus true, click, focus false]", calls.toString());
    }
}
