/*
 * Each test gets a fresh LocalServer on a temporary folder with HostSetting.PROPERTY pointed at
 * it, and a virtual keyboard that reports the volume keys. tearDown stops the server, clears the
 * property and resets the ad singleton. Tests follow the app from screen to screen: next reads the
 * intent a screen started, checks its class, then builds that activity from the same intent.
 * Network results are awaited with one second of looper time, or by polling a stat value in real
 * time.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.ListView;

import com.cydelor.loveandpeace.modules.AdvertiseManager;
import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucomm.stat.StatApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

// The start screen, the home screen and the settings screens it opens.
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {
    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(dataDir.getRoot());
        // Set before any activity is built, so every network request reaches the local server.
        System.setProperty(HostSetting.PROPERTY, server.baseUrl());
        // The phone's volume keys (the volume-key row needs them).
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(input).addInputDevice(
                InputDeviceBuilder.newBuilder().setId(KeyCharacterMap.VIRTUAL_KEYBOARD).build());
        shadowOf(input).addInputDeviceKeys(KeyCharacterMap.VIRTUAL_KEYBOARD,
                new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN});
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSetting.PROPERTY);
        // The screens made the slot-ad singleton with this test's application; later tests need theirs.
        ReflectionHelpers.setStaticField(AdvertiseManager.class, "mAdvertiseManager", null);
    }

    /**
     * getNextStartedActivity removes the intent from the queue, and building from the same intent
     * keeps its extras for the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void homeOpensSettingsAndMoreSettingsAndTheUpdateCheckFindsNone() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With nothing served, the first home launch must show no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        home.findViewById(R.id.iv_top_setting).performClick();
        MainSettingActivity settings = next(home, MainSettingActivity.class);
        settings.findViewById(R.id.SettingCheckUpdateLayout).performClick();
        idle();
        // No version file is served, so the update check must end in the already-up-to-date toast.
        assertEquals(settings.getString(R.string.already_update), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.SettingMoreSettingLayout).performClick();
        SettingAdvancedActivity advanced = next(settings, SettingAdvancedActivity.class);
        assertFalse(advanced.isFinishing());
    }

    @Test
    public void startupScreenChosenInSettingsOpensTheCamera() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        settings.findViewById(R.id.SettingBootLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing list item 1 must close the dialog; StartupActivity then must start
        // CameraActivity with ucam-module 37.
        shadowOf((ListView) dialog.findViewById(R.id.settings_listview)).performItemClick(1);
        assertFalse(dialog.isShowing());

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        idle();
        Intent intent = shadowOf(startup).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(37, intent.getIntExtra("ucam-module", 0));
    }

    @Test
    public void backAsksToLikeTheAppOnceADayWhenTheOnlineConfigSaysSo() throws Exception {
        // The served online config turns SHOWLIKEAPP on and SHOWNEWS off.
        File config = server.file("/stat/online_config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(),
                "{\"ADNATIVE\":\"\",\"SHOWLIKEAPP\":\"on\",\"SHOWNEWS\":\"off\"}".getBytes("UTF-8"));
        AppConfig.getInstance().isFirstLoadAfterUpdate("likeapp20151104"); // counters cleared already
        // The first launch loads the config in the background; the loop waits at most 250 × 20 ms,
        // five seconds, for the SHOWLIKEAPP value to be stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 250 && StatApi.getParam(app, StatApi.SHOWLIKEAPP).isEmpty(); i++) {
            Thread.sleep(20);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get(); // second launch
        idle();

        // The first back press must show the like dialog and keep home open; the second must
        // finish it.
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
