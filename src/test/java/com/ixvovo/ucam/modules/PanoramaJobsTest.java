package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Random;

/** The panorama modes: a sweep (38) and the selfie panorama (39), each saving one joined picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class PanoramaJobsTest {

    @After
    public void plainLens() {
        ShadowPhoneCamera.setScene(null);
    }

    @Test
    public void aSweepSavesOnePictureManyFramesWide() throws Exception {
        Random random = new Random(3);
        int[] world = new int[8000];
        for (int i = 0; i < world.length; i++) {
            world[i] = 30 + random.nextInt(200);
        }
        // held upright, the sweep runs along the sensor's rows: each frame 30 rows on
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            for (int y = 0; y < h; y++) {
                Arrays.fill(frame, y * w, y * w + w, (byte) world[(y + n * 30) % world.length]);
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(38);
        Camera.Size preview = ((BaseModule) camera.mCurrentModule).mParameters.getPreviewSize();
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("a panorama saved", () -> CameraRun.savedImage(camera) != null, 20);

        String file = CameraRun.savedImage(camera).getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bounds);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // shown upright: as high as a frame, and several frames wide
        assertEquals(preview.width, bounds.outWidth);
        assertTrue(bounds.outHeight + " high", bounds.outHeight > 4 * preview.height);
    }
}
