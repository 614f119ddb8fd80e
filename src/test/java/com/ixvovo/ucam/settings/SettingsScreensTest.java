/*
 * Four independent UI checks. MySeekBarPreference's brightness dialog is used without a
 * PreferenceManager, and SettingOtherActivity's brightness row must open a slider with no camera
 * open. WheelView is scrolled both by a call and by a drag. PhaseWrapper turns a touch position
 * into a flash entry index counted from the bottom.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.custom.MySeekBarPreference;
import com.ixvovo.ucam.settings.widget.SettingOtherActivity;
import com.ixvovo.ucam.settings.ui.PhaseWrapper;
import com.ixvovo.ucam.ui.wheel.AbstractWheelAdapter;
import com.ixvovo.ucam.ui.wheel.OnWheelScrollListener;
import com.ixvovo.ucam.ui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void brightnessDialogShowsAndConfirmsWithoutPreferenceManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system-brightness option is turned off before the preference is built.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("sf_pref_camera_screen_assystembrightness_key", false).commit();
        // Built straight from the activity and never attached to a preference screen.
        MySeekBarPreference pref = new MySeekBarPreference(activity, true);
        pref.setValue("0.5");
        final float[] confirmed = {-1};
        pref.setOnChangeListener(new MySeekBarPreference.OnChangeListener() {
            public void onChange(float value) {}
            public void onConfirm(float value) { confirmed[0] = value; }
            public void onCancel() {}
        });

        pref.showDialog(null);
        Dialog dialog = pref.getAlertDialog();
        assertTrue(dialog.isShowing());
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
        // The value 0.5 shows as progress 4 and progress 6 confirms as 0.7, which fits value =
        // (progress + 1) / 10.
        assertEquals(4, seekBar.getProgress());
        seekBar.setProgress(6);
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals("0.7", pref.getValue());
        // The listener receives the confirmed value as a float that matches the stored string.
        assertEquals(0.7f, confirmed[0], 1e-6);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBrightnessRowOpensItsSliderWithNoCameraOpen() {
        SettingOtherActivity other = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        View row = other.findViewById(R.id.brightness_tab);
        long t = SystemClock.uptimeMillis();
        // Sends a down event, then an up event 50 ms later at (10, 10), a tap through the row's
        // touch path rather than a click call.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The slider is expected as the latest dialog.
        Dialog slider = ShadowDialog.getLatestDialog();
        assertTrue(slider != null && slider.isShowing());
        assertTrue(slider.findViewById(R.id.seekbar) != null);
    }

    @Test
    public void wheelScrollsToAnItemAndReportsIt() {
        final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new AbstractWheelAdapter() {
            public int getItemsCount() { return 5; }
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView view = new TextView(context);
                view.setText("item " + index);
                // Each item is fixed at 40 px, so the wheel's measured height of 120 px shows
                // three rows.
                view.setMinHeight(40);
                view.setMaxHeight(40);
                return view;
            }
        });
        final int[] finishedAt = {-1};
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {}
            public void onScrollingFinished(WheelView w) { finishedAt[0] = w.getCurrentItem(); }
        });
        android.widget.FrameLayout root = new android.widget.FrameLayout(context);
        // Width is fixed at 200 px; the height is left to the wheel to measure.
        root.addView(wheel, new android.widget.FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        context.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, wheel.getHeight());

        // Animated scroll; one second of looper time lets it finish and fire onScrollingFinished.
        wheel.setCurrentItem(3, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(3, finishedAt[0]);

        // A drag of 1.6 rows toward the top settles two items further on.
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + 64, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100 + 64, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 64 px drag is 1.6 rows of 40 px, and settling on a whole row moves the wheel from item
        // 3 to item 1.
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(1, finishedAt[0]);
    }

    @Test
    public void phaseWrapperMapsATouchToTheEntryCountedFromTheBottom() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(app).inflate(R.xml.camera_preferences);
        IconListPreference flash = (IconListPreference) group.findPreference("pref_camera_flashmode_key");
        PhaseWrapper wrapper = new PhaseWrapper(app, "pref_camera_flashmode_key", 0, 0);
        wrapper.setPreference(flash);
        wrapper.setRect(0, 100, 70, 500); // rows of 35 px, index 0 at the bottom

        // y = 500 - 70 - 10 = 420 is 80 px above the bottom edge, and 80 / 35 is about 2.3, which
        // falls in row 2 counted from the bottom.
        assertEquals(2, wrapper.judgeItemIndex(30, 500 - 35 * 2 - 10));
        // Applies the position just judged; the flash entry at that index is on.
        wrapper.setValueIndex(wrapper.getmCurrentPosition());
        assertEquals("on", flash.getValue());
        // A touch below the bottom edge gives 0, and one above the top gives 3, the highest index.
        assertEquals(0, wrapper.judgeItemIndex(30, 600));
        assertEquals(3, wrapper.judgeItemIndex(30, 0));
    }
}
