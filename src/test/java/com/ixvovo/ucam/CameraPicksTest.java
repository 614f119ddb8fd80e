/*
 * Drives CameraActivity under Robolectric as a user would: taps are sent as down and up motion
 * events at a view's centre, and time passes through idle(), which sleeps in real time and
 * advances the main looper together. camera() builds the activity for a module number and keeps
 * its controller in a static field. pick() walks the album list and picker launched from a mode,
 * feeds results back the way the platform returns them, then resumes the camera. shoot() and
 * lastPicture() read saved pictures from the media store, newest row first. Tests cover gallery
 * picks, the thumbnail, the timer, the grid setting, a place pick and a panorama sweep.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.common.ImageGallery;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Objects;
import java.util.Random;

/** Pictures picked for a mode reach it, the timer and grid rules, food places, panorama. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class CameraPicksTest {
    // Returned by Start.phone(); the place test writes its nearby list as a file of this server.
    private LocalServer server;
    // Controller of the activity last built by camera(); pick() and the thumbnail test pause and
    // stop it, so camera() must run first.
    private static ActivityController<CameraActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Start.phone();
    }

    /** The camera as a home tile opens it. */
    private static CameraActivity camera(int module) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", module);
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Two seconds for the camera's startup work before the activity is handed back.
        idle(2);
        return controller.get();
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger's tap on the middle of view, sent through the activity that shows it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: an 80x60 view at (100, 40) is tapped at (140, 70).
        tap(activity.getWindow().getDecorView(), activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A tap at (x, y) of a window: through the activity when given, else to the window's root. */
    private static void tap(View window, Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up follows down by 60 ms at the same point, a short tap rather than a long press or a
        // drag.
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0);
        // Through the activity, the events pass its own touch dispatch before reaching its window;
        // popups and dialogs have their own root and get the events directly.
        if (activity != null) {
            activity.dispatchTouchEvent(down);
            activity.dispatchTouchEvent(up);
        } else {
            window.dispatchTouchEvent(down);
            window.dispatchTouchEvent(up);
        }
        // 200 ms of looper time so click handlers posted by the view run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A tap on a view of a window the activity does not own (a popup, a dialog). */
    private static void tapIn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are in the popup's or dialog's own window, so the event goes to that
        // window's root.
        tap(view.getRootView(), null, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger on the shutter, through the activity that shows it. */
    private static void press(View shutter) {
        // The shutter's context is cast to the activity that shows it.
        tap((Activity) shutter.getContext(), shutter);
    }

    /** A picture in the phone's gallery. */
    private static void galleryPicture(Bitmap picture) throws Exception {
        // A fixed name, so a second call overwrites the same file; PNG is lossless, so pixels such
        // as a QR code's survive exactly.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/picked.png");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues v = new ContentValues();
        // Only the path is set on the row the gallery lists.
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** From the mode's gallery button: the album list, its first album, its first picture. */
    private static Activity pick(Activity camera, View galleryButton) throws Exception {
        tap(camera, galleryButton);
        Intent albumsIntent = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the gallery button opens no gallery", albumsIntent);
        // The camera is paused and stopped while the gallery screens run, as when another activity
        // covers it.
        controller.pause().stop();
        ImageGallery albums = Robolectric.buildActivity(ImageGallery.class, albumsIntent).setup().get();
        GridView albumGrid = (GridView) albums.findViewById(R.id.albums);
        // The album grid fills asynchronously; the looper is pumped every 10 ms, for up to about
        // five seconds, until the grid has a child.
        for (int i = 0; i < 500 && albumGrid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(albums, albumGrid.getChildAt(0));
        Intent pickerIntent = shadowOf(albums).getNextStartedActivity();
        // The picker's class is taken from the intent the albums screen started and built by
        // reflection.
        Activity picker = Robolectric.buildActivity(
                Class.forName(pickerIntent.getComponent().getClassName()).asSubclass(Activity.class),
                pickerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first picture finishes the picker with its result.
        tap(picker, ((GridView) picker.findViewById(R.id.picker_grid)).getChildAt(0));
        assertTrue(picker.isFinishing());
        // Results travel back in order, the picker's into the albums screen and then the albums
        // screen's into the camera, each matched to the intent that started it.
        shadowOf(albums).receiveResult(pickerIntent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        shadowOf(camera).receiveResult(albumsIntent, shadowOf(albums).getResultCode(),
                shadowOf(albums).getResultIntent());
        // The camera returns to the front and gets a second to act on the result.
        controller.restart().resume();
        idle(1);
        // The picker is returned so callers can see what it started next.
        return picker;
    }

    private static String lastPicture(Activity activity) {
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, "_id DESC");
        String path = rows.moveToFirst() ? rows.getString(0) : null;
        rows.close();
        return path;
    }

    /** The shutter pressed, and the picture it saved. */
    private static Bitmap shoot(CameraActivity camera) throws Exception {
        String before = lastPicture(camera);
        press(camera.findViewById(R.id.shutter_button));
        // Polls once a second, for up to ten seconds, until the newest path differs from the one
        // before the press.
        String saved = before;
        for (int i = 0; i < 10 && Objects.equals(saved, before); i++) {
            idle(1);
            saved = lastPicture(camera);
        }
        return BitmapFactory.decodeFile(saved);
    }

    /** Opens the quick settings from the top bar and taps one of its buttons. */
    private static void quickSetting(CameraActivity camera, int button) {
        tap(camera, camera.findViewById(R.id.btn_advance_settings));
        // The quick-settings panel is a popup window of the application, found as the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapIn(popup.getContentView().findViewById(button));
    }

    @Test
    public void aQrCodePickedFromTheGalleryShowsItsResult() throws Exception {
        // A 300x300 QR matrix of the text; each cell becomes a black or white pixel below.
        BitMatrix code = new QRCodeWriter().encode("picked from the gallery", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        galleryPicture(picture);
        CameraActivity qr = camera(35);
        pick(qr, qr.findViewById(R.id.qrcode_top_setting_button));
        // The decoded text shows in the result layout's alert text.
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrcode_result_layout).getVisibility());
        assertEquals("picked from the gallery",
                ((TextView) qr.findViewById(R.id.dialog_text_alert_context)).getText().toString());
    }

    @Test
    public void theIdPhotosGalleryPickOpensTheSmartCutOnThatPicture() throws Exception {
        galleryPicture(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        CameraActivity id = camera(25);
        tap(id, ((GridView) id.findViewById(R.id.idphoto_type_gridview)).getChildAt(2)); // passport
        idle(1);
        // The ID-photo screen's gallery entry starts the pick.
        Activity picker = pick(id, id.findViewById(R.id.idphoto_gallery_textview));
        Intent cut = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.ixvovo.ucomm.smartcut.SmartCutActivity", cut.getComponent().getClassName());
        // The type chosen through the grid's third entry arrives as idphoto_type 3.
        assertEquals(3, cut.getIntExtra("idphoto_type", 0));
        // The cut's bitmap keeps the picked picture's 400x500 size.
        assertEquals(400, CropImageBitmapConstant.getCropBitmap().getWidth());
        assertEquals(500, CropImageBitmapConstant.getCropBitmap().getHeight());
    }

    /** On the start's phone the thumbnail opens the viewer on the picture just taken. */
    @Test
    public void theThumbnailOpensTheViewerOnThePictureJustTaken() throws Exception {
        CameraActivity camera = camera(37);
        // A picture is taken first so the thumbnail refers to it.
        shoot(camera);
        String saved = lastPicture(camera);
        // The thumbnail tap starts the viewer; the camera is paused and stopped before the viewer
        // is built.
        tap(camera, camera.findViewById(R.id.review_thumbnail_layout));
        Intent intent = shadowOf(camera).getNextStartedActivity();
        controller.pause().stop();
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        assertEquals(saved, viewer.getCurrentItem().getFilePath());
    }

    @Test
    public void aSecondPressDuringTheCountdownCancelsIt() throws Exception {
        CameraActivity camera = camera(1);
        quickSetting(camera, R.id.cameraSettingTiming);
        assertEquals("3", ComboPreferences.get(camera).getString("sf_pref_camera_delaycapture_key", null));
        // The popup is dismissed so the next taps reach the shutter in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        View shutter = camera.findViewById(R.id.shutter_button);
        // The first press starts the countdown, and the second, a second later, cancels it.
        press(shutter);
        idle(1);
        press(shutter);
        // Five more seconds pass with no picture saved; lastPicture gives null because no row was
        // ever written.
        idle(5);
        assertEquals(null, lastPicture(camera));
    }

    @Test
    public void theGridButtonReachesEveryEntry() throws Exception {
        CameraActivity camera = camera(1);
        quickSetting(camera, R.id.cameraSettingGridLine);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each tap on the grid button advances the stored value: 1 after the first tap, 2 after
        // the second, and back to 0 after the third, so the cycle wraps.
        assertEquals("1", ComboPreferences.get(camera).getString("sf_pref_camera_splitline_key", null));
        tapIn(popup.getContentView().findViewById(R.id.cameraSettingGridLine));
        assertEquals("2", ComboPreferences.get(camera).getString("sf_pref_camera_splitline_key", null));
        tapIn(popup.getContentView().findViewById(R.id.cameraSettingGridLine));
        assertEquals("0", ComboPreferences.get(camera).getString("sf_pref_camera_splitline_key", null));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTapOnTheFoodTemplatesPlaceOpensNearbyPlacesAndThePickShowsInTheShot() throws Exception {
        File places = server.file("/baidu/places.txt");
        places.getParentFile().mkdirs();
        // One tab-separated line: a name, latitude 31.2305, longitude 121.4737 and a region.
        Files.write(places.toPath(), "Near Dumplings\t31.2305\t121.4737\tChina\n".getBytes("UTF-8"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.0001 degrees of latitude south of the place, about 11 metres away.
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(1000);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        CameraActivity food = camera(33);
        // A shot taken before any place is picked, for comparison with the shot taken after.
        Bitmap plain = shoot(food);
        View screen = food.getWindow().getDecorView();
        // Draws the whole window once into a throwaway bitmap before the scene's size and position
        // are read.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        // the template's place stands right-aligned at (680, 890) of its 720x960 scene, which is
        // drawn fitted into the scene view over the preview
        FrameLayout frame = (FrameLayout) food.findViewById(R.id.frame_layout);
        // The scene view is taken as the frame's last child.
        View scene = frame.getChildAt(frame.getChildCount() - 1);
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, 720, 960), new RectF(0, 0, scene.getWidth(), scene.getHeight()),
                Matrix.ScaleToFit.CENTER);
        // Ten pixels left of the right-aligned anchor at x 680, so the tap lands on the text; at
        // scale 0.5, (670, 890) maps to (335, 445).
        float[] place = {670, 890};
        fit.mapPoints(place);
        int[] at = new int[2];
        scene.getLocationInWindow(at);
        // The scene-view coordinates plus the view's position in the window give the tap point.
        tap(screen, food, at[0] + place[0], at[1] + place[1]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no place dialog", dialog);
        ListView list = (ListView) dialog.findViewById(R.id.near_list);
        // The place list fills asynchronously; waits for up to about six seconds in 20 ms steps.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View row = list.getChildAt(0);
        assertEquals("Near Dumplings", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
        // Picking the row closes the dialog.
        tapIn(row);
        assertFalse(dialog.isShowing());

        Bitmap picked = shoot(food);
        // the shot's place corner changed, its title did not
        assertFalse(sameArea(plain, picked, 360, 670, 870, 910));
        assertTrue(sameArea(plain, picked, 100, 620, 60, 120));
    }

    // True when every pixel in [left, right) x [top, bottom) of a and b is close: the summed red
    // and green differences may reach 60, and blue is not compared. For example, red 200 against
    // 170 and green 100 against 70 sum to exactly 60 and still count as the same.
    private static boolean sameArea(Bitmap a, Bitmap b, int left, int right, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) > 60) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void aLegacyPanoramaSweepFinishesAndSavesItsJpeg() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the sensor manager before camera(3) runs, so it exists
        // when the camera starts.
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity pano = camera(3);
        // held on its side, as the legacy panorama asks (orientation 270)
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).setTimestamp(1).build());
        idle(1);
        // the sensor sees the sweep: a wide scene passing by 48 columns a frame, frames 210 ms apart
        Object module = ReflectionHelpers.getField(pano, "mCurrentModule");
        Camera sensor = ((CameraManager.CameraProxy) ReflectionHelpers.getField(module, "mCameraDevice")).getCamera();
        ReflectionHelpers.setField(Shadow.extract(sensor), "frames", null); // no plain frames of the phone's own
        // The shutter starts the sweep, and frames are fed after it.
        tap(pano, pano.findViewById(R.id.shutter_button));
        int w = 640;
        int h = 480;
        // A fixed seed gives the same synthetic scene on every run.
        Random random = new Random(26);
        // The scene is 640 + 100 * 48 = 5440 columns wide; frame i shows columns i * 48 to i * 48
        // + 639, so the last of 100 frames ends at column 5391, inside the array.
        int[] columns = new int[w + 100 * 48];
        int[] rows = new int[h];
        for (int x = 0; x < columns.length; x++) {
            columns[x] = random.nextInt(128);
        }
        for (int y = 0; y < h; y++) {
            rows[y] = random.nextInt(128);
        }
        // Feeds frames until a picture is saved or 100 frames have been sent.
        for (int i = 0; i < 100 && lastPicture(pano) == null; i++) {
            // NV21 size: 640 * 480 luma bytes plus half as many chroma bytes, 460,800 in all;
            // filling with 128 leaves the chroma neutral.
            byte[] frame = new byte[w * h * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Luma is a column value plus a row value, each below 128, so it is at most
                    // 254 and fits an unsigned byte; the row term keeps rows distinct.
                    frame[y * w + x] = (byte) (columns[i * 48 + x] + rows[y]);
                }
            }
            shadowOf(sensor).invokePreviewCallback(frame);
            // After the real-time pause, the looper runs what the frame posted.
            Thread.sleep(210);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two more seconds for the joined picture to be written.
        idle(2);
        String saved = lastPicture(pano);
        assertTrue(saved, new File(saved).getName().startsWith("PANORAMA_"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        // Only the bounds are decoded; a joined panorama is wider than four frames, over 2560
        // pixels.
        assertTrue("not joined: " + size.outWidth, size.outWidth > 4 * w);
    }
}
