/*
 * Runs camera jobs on the simulated phone that Start.phone() prepares, with shadows for the
 * camera, YUV image and surface view and native graphics so saved JPEGs decode with real sizes.
 * Each test opens CameraActivity with a ucam-module extra, triggers a shot, then polls MediaStore
 * for the newest image row until its file decodes. idle both sleeps in real time for worker
 * threads and advances the main looper by the same amount, so saving work gets to finish between
 * checks.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Jobs that need the whole phone the start gives: Start.phone() and its camera and surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class PhoneJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each activity is built against the prepared phone.
        Start.phone();
    }

    @Test
    public void foodModeListsItsTwoBundledTemplatesAndAShotSavesThePictureWithTheTemplate() throws Exception {
        CameraActivity camera = camera(33);
        GridView templates = (GridView) camera.findViewById(R.id.food_menu_gridview);
        // Module 33 must list exactly two templates before any shot is taken.
        assertEquals(2, templates.getAdapter().getCount());

        camera.findViewById(R.id.shutter_button).performClick();
        String saved = shot(camera, null);
        assertNotNull(saved);
        // The saved food picture must decode as 720 wide by 960 high.
        assertEquals(720, size(saved).outWidth);
        assertEquals(960, size(saved).outHeight);
    }

    @Test
    public void advancedSettingsAndTheFramesModeOpenWithThePhoneAlone() throws Exception {
        SettingAdvancedActivity settings = Robolectric.buildActivity(SettingAdvancedActivity.class).setup().get();
        assertNotNull(settings.findViewById(R.id.pic_tab));
        CameraActivity frames = camera(4);
        assertEquals(4, frames.moduleId);
        assertFalse(frames.isFinishing());
    }

    @Test
    public void theCameraKeyAndATimedShotEachSaveAPicture() throws Exception {
        CameraActivity camera = camera(1);
        // A full down-then-up pair of the camera key, which is expected to take a picture like the
        // shutter button does.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        String first = shot(camera, null);
        assertNotNull(first);

        // commit writes the three-second delay at once, and a new activity is built next so that
        // setup reads it.
        PreferenceManager.getDefaultSharedPreferences(camera).edit()
                .putString("sf_pref_camera_delaycapture_key", "3").commit();
        camera = camera(1);
        camera.findViewById(R.id.shutter_button).performClick();
        // One second into the delay, the countdown view must be visible; passing first makes shot
        // wait for a different picture.
        idle(1);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_delaytime_root).getVisibility());
        assertNotEquals(first, shot(camera, first));
    }

    @Test
    public void theArcBarOffersSceneWhiteBalanceAndPictureSizeAndTheRatioSwitchChangesThePictureSize()
            throws Exception {
        CameraActivity camera = camera(1);
        // The arc bar's settings keys must include scene mode, white balance and picture size.
        assertTrue(camera.mPhaseSeekBar.getSettingsValue().keySet().containsAll(Arrays.asList(
                "pref_camera_scenemode_key", "pref_camera_whitebalance_key", "pref_camera_picturesize_key")));
        View ratio = camera.findViewById(R.id.switch_picsize_button);
        assertEquals(View.VISIBLE, ratio.getVisibility());
        camera.findViewById(R.id.shutter_button).performClick();
        String standard = shot(camera, null);
        ratio.performClick();
        idle(1);
        camera.findViewById(R.id.shutter_button).performClick();
        // standard is passed as the picture to skip, so the first shot is not mistaken for the
        // second.
        String wide = shot(camera, standard);
        // aspect divides long side by short, so orientation does not matter: 4/3 is about 1.333
        // and 16/9 about 1.778, each within 0.02.
        assertEquals(4.0 / 3, aspect(standard), 0.02);
        assertEquals(16.0 / 9, aspect(wide), 0.02);
    }

    @Test
    public void aCaptureRequestWithAMediaStoreOutputIsAnsweredWithThePictureWrittenThere() throws Exception {
        // A MediaStore row pointing at this file gives the Uri handed to the camera as
        // EXTRA_OUTPUT.
        File file = new File(StorageUtils.getImageDirectory(), "asked.jpg");
        file.getParentFile().mkdirs();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        Uri output = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle(2);
        camera.findViewById(R.id.shutter_button).performClick();
        idle(2);
        // In capture-request mode the shot goes to review first, and saving it must return
        // RESULT_OK and leave a decodable picture in the requested file.
        camera.findViewById(R.id.review_save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(size(file.getPath()).outWidth > 0);
    }

    // For example, 720 by 960 gives 960 / 720 = 1.333.
    private static double aspect(String jpeg) {
        BitmapFactory.Options size = size(jpeg);
        return (double) Math.max(size.outWidth, size.outHeight) / Math.min(size.outWidth, size.outHeight);
    }

    private static CameraActivity camera(int module) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", module);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Two seconds of real and looper time let the activity's startup work finish before the
        // test acts on it.
        idle(2);
        return camera;
    }

    /** Waits up to twenty seconds for a picture other than the one given, written, and answers its path. */
    private static String shot(CameraActivity camera, String before) throws InterruptedException {
        // Twenty rounds of idle(1), about twenty seconds, then null when no new picture appeared.
        for (int i = 0; i < 20; i++) {
            String saved = lastPicture(camera);
            // Requiring a decodable width skips rows whose file cannot yet be read as an image.
            if (saved != null && !saved.equals(before) && size(saved).outWidth > 0) {
                return saved;
            }
            idle(1);
        }
        return null;
    }

    private static BitmapFactory.Options size(String jpeg) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded; a missing or unreadable file leaves outWidth at zero or
        // below, which callers test.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg, size);
        return size;
    }

    private static String lastPicture(CameraActivity camera) {
        Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, "_id DESC");
        // A null cursor or an empty table both give null.
        String path = rows != null && rows.moveToFirst() ? rows.getString(0) : null;
        if (rows != null) {
            rows.close();
        }
        return path;
    }

    private static void idle(int seconds) throws InterruptedException {
        // seconds × 10 steps of 100 ms each, so idle(2) is 20 steps: about two seconds of real
        // time and two of looper time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
