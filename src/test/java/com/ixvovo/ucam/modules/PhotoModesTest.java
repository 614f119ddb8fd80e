/*
 * Starts each photo mode by its module number through CameraRun and drives it through its own
 * controls with clicks or grid item clicks. Each test then waits on CameraRun.await for the
 * asynchronous result and checks one outcome: the live camera parameters, the saved file, the
 * intent started next, or the views shown. A test that needs particular preview content sets it
 * first with ShadowPhoneCamera.setScene, a callback that fills each frame by number. The images
 * helper reads the media store so collage shots can be compared with what the puzzle receives.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;
import com.ixvovo.ucomm.smartcut.SmartCutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo modes' jobs, each started with its ucam-module extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class PhotoModesTest {

    // Runs after every test, passing or failing, so each test starts with the camera closed.
    @After
    public void leave() {
        CameraRun.close();
    }

    /** Photo mode's top bar: the flash picked fires with the shot; the switcher turns to the front camera. */
    @Test
    public void theFlashPickedFiresWithTheShotAndTheSwitcherTurnsToTheFrontCamera() throws Exception {
        CameraActivity camera = CameraRun.module(1);
        camera.findViewById(R.id.top_flash_button).performClick();
        ViewGroup flashes = (ViewGroup) camera.findViewById(R.id.act_flash_list_new);
        // Clicks every item in the opened flash list whose drawable was created from
        // ic_top_flash_open_select. If none matches, nothing is clicked and the FLASH_MODE_ON
        // check below fails.
        for (int i = 0; i < flashes.getChildCount(); i++) {
            ImageView item = (ImageView) flashes.getChildAt(i);
            if (shadowOf(item.getDrawable()).getCreatedFromResId() == R.drawable.ic_top_flash_open_select) {
                item.performClick();
            }
        }
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot saved", () -> CameraRun.savedImage(camera) != null, 10);
        // Read from the device's live parameters after the shot, not from the button state.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, ((BaseModule) camera.mCurrentModule).mCameraDevice
                .getCamera().getParameters().getFlashMode());

        Thread.sleep(1000); // the switcher takes no tap within a second of the shutter's
        camera.findViewById(R.id.top_switcher_button).performClick();
        // The device can be null while the switch is under way, so it is checked before its
        // preview state. Id 1 must be the camera opened last.
        CameraRun.await("the front camera previews", () -> {
            CameraManager.CameraProxy device = ((BaseModule) camera.mCurrentModule).mCameraDevice;
            return ShadowCamera.getLastOpenedCameraId() == 1 && device != null
                    && shadowOf(device.getCamera()).isPreviewing();
        }, 5);
    }

    /** Auto scene: with detection on, a dark view turns the scene to night, its icon and its filter. */
    @Test
    public void aDarkSceneSwitchesToNightAndItsFilter() throws Exception {
        // Every byte of every frame is 20, giving a uniformly dark picture.
        ShadowPhoneCamera.setScene((frame, w, h, n) -> Arrays.fill(frame, (byte) 20));
        CameraActivity camera = CameraRun.module(37);
        camera.findViewById(R.id.effect_button).performClick(); // detection on
        Magiclens lens = ReflectionHelpers.getField(camera.mCurrentModule, "mMagiclens");
        // Polls the lens until its effect type becomes the night-scene filter.
        CameraRun.await("the night filter", () -> "filter_402_scenenight.fs".equals(lens.getEffectType()), 10);
        // Gives the posted icon change time to run before the scene view is read.
        CameraRun.idle(1);
        ImageView scene = (ImageView) camera.findViewById(R.id.show_type_Layout);
        assertEquals(R.drawable.asd_nght, shadowOf(scene.getDrawable()).getCreatedFromResId());
    }

    /** Collage: the shots taken, once finished, reach the puzzle as their media-store rows. */
    @Test
    public void theCollageHandsItsShotsToThePuzzle() throws Exception {
        CameraActivity camera = CameraRun.module(5);
        for (int shots = 1; shots <= 2; shots++) {
            camera.findViewById(R.id.collage_shutter_button).performClick();
            // Copied into an effectively final local so the lambda can use it.
            int taken = shots;
            // Waits until the media store holds exactly this many rows, so each shot is stored
            // before the next tap.
            CameraRun.await("shot " + shots, () -> images(camera).size() == taken, 10);
            CameraRun.idle(1);
        }
        camera.findViewById(R.id.collage_finish).performClick();
        CameraRun.idle(1);

        Intent puzzle = shadowOf(camera).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        // List equality: the extra must carry the same URIs in the same ascending _ID order that
        // images returns.
        assertEquals(images(camera), Arrays.asList(puzzle.getParcelableArrayExtra("ucam.puzzle.IMAGES")));
    }

    /** ID photo: the type picked sizes the cut of the shot, and "next" opens the smart cut with both. */
    @Test
    public void idPhotoNextOpensTheSmartCutWithThePickedTypeAndItsCut() throws Exception {
        CameraActivity camera = CameraRun.module(25);
        GridView types = (GridView) camera.findViewById(R.id.idphoto_type_gridview);
        // Clicks grid position 2, with id 2.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2); // passport, 35x45
        CameraRun.idle(1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot reviewed", () -> camera.findViewById(R.id.review_layout).isShown(), 5);
        camera.findViewById(R.id.idphoto_next_textview).performClick();

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SmartCutActivity.class.getName(), next.getComponent().getClassName());
        // Position 2 arrives at the smart cut as type 3.
        assertEquals(3, next.getIntExtra("idphoto_type", 0));
        Bitmap cut = CropImageBitmapConstant.getCropBitmap();
        // Height over width must be 36/28 within 0.01. This is the same 9:7 ratio as 35x45, about
        // 1.286.
        assertEquals(36f / 28, (float) cut.getHeight() / cut.getWidth(), 0.01f);
    }

    /** Frames: the frame picked in the grid is the one the camera takes the shot with. */
    @Test
    public void theFramePickedIsTheOneTheShotIsTakenWith() throws Exception {
        CameraActivity camera = CameraRun.module(4);
        GridView frames = (GridView) camera.findViewById(R.id.grid_scenery_menu);
        // Position 1 is the second bundled frame.
        assertEquals(3, frames.getAdapter().getCount()); // the two bundled frames and "more"
        frames.performItemClick(frames.getAdapter().getView(1, null, frames), 1, 1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot saved", () -> CameraRun.savedImage(camera) != null, 10);

        String frame = DownloadCenter.getFileName();
        // The frame file in use must be the second one, frame_02.png.
        assertTrue(frame, frame.endsWith("/frame_02.png"));
        // Encrypts the expected text with the same call, so the test needs no knowledge of the
        // encoded form.
        assertEquals(ImageProcessJni.encrypt("TEXTURE=resourceTexture," + frame),
                ((BaseModule) camera.mCurrentModule).mCameraDevice.getCamera().getParameters().get("ext-mode-param"));
    }

    /** Food: the template picked in the menu is drawn into the saved 720x960 shot. */
    @Test
    public void theFoodTemplatePickedIsDrawnIntoTheShot() throws Exception {
        CameraActivity camera = CameraRun.module(33);
        GridView templates = (GridView) camera.findViewById(R.id.food_menu_gridview);
        // Two templates; position 1 below picks the second.
        assertEquals(2, templates.getAdapter().getCount());
        templates.performItemClick(templates.getAdapter().getView(1, null, templates), 1, 1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot saved", () -> CameraRun.savedImage(camera) != null, 10);

        Bitmap shot = BitmapFactory.decodeFile(CameraRun.savedImage(camera).getPath());
        assertEquals(720, shot.getWidth());
        assertEquals(960, shot.getHeight());
        // the second template's strip runs down the left edge
        int strip = BitmapFactory.decodeStream(camera.getAssets().open("food/2/strip.png")).getPixel(10, 480);
        // Samples (10, 480), which is near the left edge and halfway down the 960-pixel height.
        int drawn = shot.getPixel(10, 480);
        // Each channel may differ by up to 12, allowing for JPEG loss.
        assertEquals(Color.red(strip), Color.red(drawn), 12);
        assertEquals(Color.green(strip), Color.green(drawn), 12);
        assertEquals(Color.blue(strip), Color.blue(drawn), 12);
    }

    /** QR in the camera: a code before the lens is decoded from the preview and its panel shows. */
    @Test
    public void aCodeInThePreviewShowsItsPanel() throws Exception {
        // A 160x160 bit matrix; set bits are drawn black on a white frame below.
        BitMatrix code = new QRCodeWriter().encode("Meet at the north gate", BarcodeFormat.QR_CODE, 160, 160);
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            Arrays.fill(frame, (byte) 0xff);
            // Centres the code in the luma plane. For example, if w=640 and h=480, the code's
            // top-left module lands at row 160, column 240, index 160*640+240.
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    if (code.get(x, y)) {
                        frame[(y + (h - 160) / 2) * w + x + (w - 160) / 2] = 0;
                    }
                }
            }
            // The bytes after the w*h luma bytes are set to 128.
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(35);
        CameraRun.await("the result panel", () -> camera.findViewById(R.id.qrcode_result_layout).isShown(), 5);
        assertEquals("Meet at the north gate",
                ((TextView) camera.findViewById(R.id.dialog_text_alert_context)).getText().toString());
    }

    /** QR in the camera: after a link is dismissed, a contact's panel offers to add the contact. */
    @Test
    public void aContactAfterALinkIsOfferedAsAContact() throws Exception {
        // Held in a one-element array so the scene lambda reads whichever code is current once it
        // is swapped below.
        BitMatrix[] code = {new QRCodeWriter().encode("http://example.com/qr", BarcodeFormat.QR_CODE, 160, 160)};
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            Arrays.fill(frame, (byte) 0xff);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    if (code[0].get(x, y)) {
                        frame[(y + (h - 160) / 2) * w + x + (w - 160) / 2] = 0;
                    }
                }
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(35);
        CameraRun.await("the link's panel", () -> camera.findViewById(R.id.qrcode_result_layout).isShown(), 5);
        // A link's panel labels this button "Open browser".
        assertEquals("Open browser", ((TextView) camera.findViewById(R.id.qrcode_add_contact_button)).getText().toString());

        // Swapped before the dismissal so the frames after it carry the contact.
        code[0] = new QRCodeWriter().encode("MECARD:N:Ann Lee;TEL:5550100;;", BarcodeFormat.QR_CODE, 160, 160);
        camera.findViewById(R.id.rl_qrcode_emptyarea_layout).performClick();
        CameraRun.await("the contact's panel", () -> camera.findViewById(R.id.qrcode_result_layout).isShown(), 5);
        assertEquals("Contact", ((TextView) camera.findViewById(R.id.edittext_dialog_titletext)).getText().toString());
        assertEquals("Add contact", ((TextView) camera.findViewById(R.id.qrcode_add_contact_button)).getText().toString());
    }

    // Returns the content URI of every media-store image, ordered by ascending _ID. The cursor is
    // closed before the list is returned.
    private static List<Uri> images(CameraActivity camera) {
        List<Uri> rows = new ArrayList<Uri>();
        Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID);
        while (cursor.moveToNext()) {
            rows.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
        return rows;
    }
}
