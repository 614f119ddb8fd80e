package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.view.View;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

/** The panorama modes: a sweep (38) and the selfie panorama (39), each saving one joined picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class PanoramaJobsTest {

    /** A long strip of grey rows for the sweep to pass over, the same on every run. */
    private static int[] world() {
        // A fixed seed makes the rows the same on every run. Values run from 30 to 229, clear of
        // black and white.
        Random random = new Random(3);
        // 8000 rows, so frames that pass the end wrap round to the start.
        int[] world = new int[8000];
        for (int i = 0; i < world.length; i++) {
            world[i] = 30 + random.nextInt(200);
        }
        return world;
    }

    @After
    public void leave() {
        CameraRun.close();
    }

    @Test
    public void aSweepSavesOnePictureManyFramesWide() throws Exception {
        int[] world = world();
        // held upright, the sweep runs along the sensor's rows: each frame 30 rows on; a phone fast
        // enough for the sweep fills its next frame once the module has tracked the one before
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            tracked();
            for (int y = 0; y < h; y++) {
                // Row y of frame n shows world row y + 30n. For example, frame 2 starts at world
                // row 60.
                Arrays.fill(frame, y * w, y * w + w, (byte) world[(y + n * 30) % world.length]);
            }
            // Every byte after the first w * h is set to 128, so the frames carry no colour.
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(38);
        // Read before the shot, to compare against the saved picture's size.
        Camera.Size preview = ((BaseModule) camera.mCurrentModule).mParameters.getPreviewSize();
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("a panorama saved", () -> CameraRun.savedImage(camera) != null, 20);

        String file = CameraRun.savedImage(camera).getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bounds);
        // The picture is turned through its EXIF tag, not through its pixels, so its stored width
        // is the preview's width.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // shown upright: as high as a frame, and several frames wide
        assertEquals(preview.width, bounds.outWidth);
        // More than four frames' worth of height.
        assertTrue(bounds.outHeight + " high", bounds.outHeight > 4 * preview.height);
    }

    /** Waits for the module's tracking of the frame it took. */
    private static void tracked() {
        // Waits until the thread named PanoramaFeedThread ends. Returns at once if that thread is
        // not running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("PanoramaFeedThread")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void aSelfiePanoramaJoinsTheCentreLeftAndRightShots() throws Exception {
        // A different seed from the sweep's world.
        Random random = new Random(5);
        int[] world = new int[8000];
        for (int i = 0; i < world.length; i++) {
            world[i] = 30 + random.nextInt(200);
        }
        int[] turn = {0, 0}; // where the lens looks, and how far it turns each frame
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            turn[0] += turn[1];
            for (int y = 0; y < h; y++) {
                // floorMod keeps the row in range while turns to the left make the sum negative.
                Arrays.fill(frame, y * w, y * w + w, (byte) world[Math.floorMod(y + turn[0], world.length)]);
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(39);
        View guide = camera.findViewById(R.id.selfpmkview);
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        camera.findViewById(R.id.shutter_button).performClick(); // the centre shot
        // Turns 20 rows per frame to the left, for the left shot.
        turn[1] = -20;
        // the guide decides each shot when drawn, so the run draws it as the screen would
        CameraRun.await("the left shot", () -> {
            guide.draw(screen);
            // The right-hand help shows once the left shot has been taken.
            return camera.findViewById(R.id.selftpmk_help_right).getVisibility() == View.VISIBLE;
        }, 10);
        // Turns back, past the centre and on to the right shot.
        turn[1] = 20;
        CameraRun.await("the joined picture saved", () -> {
            guide.draw(screen);
            File saved = CameraRun.savedImage(camera);
            // A picture that can be decoded has been fully written.
            return saved != null && BitmapFactory.decodeFile(saved.getPath()) != null;
        }, 10);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CameraRun.savedImage(camera).getPath(), bounds);
        // For example, shots 480 high give a picture 3 * 480 * 4 / 3 = 1920 wide.
        assertEquals(3 * bounds.outHeight * 4 / 3, bounds.outWidth); // three 4:3 shots side by side
    }

    /** The phone turned on its side mid-sweep: the sweep ends there and is saved turned as it was taken. */
    @Test
    public void aSweepEndedByTurningThePhoneKeepsTheTurnItWasTakenIn() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added so the module has a sensor to listen to for the phone's turn.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        int[] world = world();
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            tracked();
            if (n == 8) { // held upright so far, now turned on its side (orientation 270)
                shadowOf(sensors).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).setTimestamp(n).build());
            }
            for (int y = 0; y < h; y++) {
                Arrays.fill(frame, y * w, y * w + w, (byte) world[(y + n * 30) % world.length]);
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(38);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("a panorama saved", () -> CameraRun.savedImage(camera) != null, 20);

        // Still ROTATE_90: the turn the sweep was taken in, not the turn that ended it.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(CameraRun.savedImage(camera).getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }
}
