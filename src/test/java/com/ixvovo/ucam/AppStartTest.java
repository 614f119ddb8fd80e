/*
 * Runs the app's start path under Robolectric: the splash activity starts the home activity, home
 * opens the camera with a module number, and the camera's shutter writes one JPEG to the media
 * store and puts a new thumbnail on screen. Start.phone() is called before each test.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.ucam.start.ShadowPhoneCamera;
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

/** The app's start as the host does it: splash, home, a home tile, the camera's shutter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowPhoneCamera.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Start.phone();
    }

    @Test
    public void splashOpensHomeAndATileOpensTheCameraWithItsModule() {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Advances the looper's clock by one second so the splash's delayed start of home runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // jumpToActivity puts its second argument into the intent as the "ucam-module" extra,
        // which is read back below.
        main.jumpToActivity(CameraActivity.class, 1);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("ucam-module", 0));
    }

    @Test
    public void shutterSavesAPictureAndShowsItsThumbnail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", 1);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Two seconds of real time and looper time for the camera activity's startup work to
        // finish.
        idle(2);
        assertEquals(1, camera.moduleId);
        ImageView thumbnail = (ImageView) camera.findViewById(R.id.review_thumbnail);
        Drawable before = thumbnail.getDrawable();
        View shutter = camera.findViewById(R.id.shutter_button);
        shutter.performClick();
        // Waits up to ten more seconds, one at a time, until the shutter's result replaces the
        // thumbnail's drawable.
        for (int i = 0; i < 10 && thumbnail.getDrawable() == before; i++) {
            idle(1);
        }

        Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertNotNull(rows);
        // Exactly one picture row, so the shutter saved a single image.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        File jpeg = new File(rows.getString(0));
        rows.close();
        // The picture lies under the app's image directory and is not empty.
        assertTrue(jpeg.getPath().startsWith(StorageUtils.getImageDirectory()));
        assertTrue(jpeg.length() > 0);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        assertNotSame(before, thumbnail.getDrawable());
    }

    /**
     * Each step sleeps 100 ms of real time, for work on other threads, and advances the main
     * looper by the same 100 ms; seconds * 10 steps make up the given seconds.
     */
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
