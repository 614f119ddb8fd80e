package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Jobs that need the whole phone Start.phone() gives (issue 25). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowPhoneCamera.class)
public class PhoneJobsTest {

    @Before
    public void setUp() throws Exception {
        Start.phone();
    }

    @Test
    public void foodModeListsItsTwoBundledTemplatesAndAShotSavesThePictureWithTheTemplate() throws Exception {
        CameraActivity camera = camera(33);
        GridView templates = (GridView) camera.findViewById(R.id.food_menu_gridview);
        assertEquals(2, templates.getAdapter().getCount());

        camera.findViewById(R.id.shutter_button).performClick();
        String saved = null;
        for (int i = 0; i < 10 && saved == null; i++) {
            idle(1);
            saved = lastPicture(camera);
        }
        assertNotNull(saved);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        assertEquals(720, size.outWidth);
        assertEquals(960, size.outHeight);
    }

    @Test
    public void advancedSettingsAndTheFramesModeOpenWithThePhoneAlone() throws Exception {
        SettingAdvancedActivity settings = Robolectric.buildActivity(SettingAdvancedActivity.class).setup().get();
        assertNotNull(settings.findViewById(R.id.pic_tab));
        CameraActivity frames = camera(4);
        assertEquals(4, frames.moduleId);
        assertFalse(frames.isFinishing());
    }

    private static CameraActivity camera(int module) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", module);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle(2);
        return camera;
    }

    private static String lastPicture(CameraActivity camera) {
        Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, "_id DESC");
        String path = rows != null && rows.moveToFirst() ? rows.getString(0) : null;
        if (rows != null) {
            rows.close();
        }
        return path;
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
