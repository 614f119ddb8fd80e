/*
 * Drives the camera screen by dispatching synthetic MotionEvents to the activity at the on-screen
 * middle of a view, then checks what each finger left behind: a new media-store row, a changed
 * button look, a camera parameter or a started activity. Every test opens modules through
 * camera(), which first closes the activity CameraRun last started, and passes time through
 * idle(), which steps the main looper a tenth of a second at a time and draws the decor view so
 * that frame-driven scrolls and animations move. setUp clears the AppConfig singleton and starts
 * the phone's local server for each test; tearDown closes the camera, deletes the backgrounds list
 * and stops that server, in that order.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;
import com.ixvovo.ugallery.ViewImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The camera screen driven with a finger: MotionEvents through the activity at a view's place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class CameraTouchTest {

    /** Where the module menu's backgrounds are listed. */
    private static final String BACKGROUNDS = "/resource/api/online-mdbg-resource/get_resources.json";

    // The phone's local server for the current test; the background-menu test writes its list and
    // image under it, and tearDown deletes the list before stopping it.
    private LocalServer server;

    // Runs before each test, so every test starts from a fresh AppConfig and its own server.
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppConfig.class, "sInstance", null); // it keeps the last run's preferences
        server = Start.phone();
    }

    @After
    public void tearDown() {
        // The camera is destroyed first, so its pause, stop and destroy run while the server still
        // answers.
        CameraRun.close();
        server.file(BACKGROUNDS).delete();
        server.stop();
    }

    /** The module's controls lie over the lens view. */
    @Test
    public void shutterThumbnailEffectRatioAndArcButtonsAnswerAFingerInEachLensModule() throws Exception {
        // Each pass opens a fresh camera through camera(), which closes the previous module's
        // activity first.
        for (int module : new int[] {1, 32, 36, 37}) {
            CameraActivity camera = camera(module);
            int pictures = pictures(camera);
            tap(camera, camera.findViewById(R.id.shutter_button));
            // Waits up to ten rounds of one second each for the picture count to rise, stopping as
            // soon as it does.
            for (int i = 0; i < 10 && pictures(camera) == pictures; i++) {
                idle(camera, 10);
            }
            assertEquals("module " + module, pictures + 1, pictures(camera));

            ImageView effect = (ImageView) camera.findViewById(R.id.effect_button);
            // The look joins the selection flag with the drawable's string form, so a change in
            // either one passes the check below.
            String look = effect.isSelected() + " " + effect.getDrawable();
            tap(camera, effect);
            assertNotEquals("module " + module, look, effect.isSelected() + " " + effect.getDrawable());

            View topBar = camera.findViewById(R.id.top_bar);
            // The cast requires the top bar's background to be a plain colour; the ratio button
            // must change that colour.
            int background = ((ColorDrawable) topBar.getBackground()).getColor();
            tap(camera, camera.findViewById(R.id.switch_picsize_button));
            assertNotEquals("module " + module, background, ((ColorDrawable) topBar.getBackground()).getColor());

            tap(camera, camera.findViewById(R.id.top_setting_button));
            assertTrue("module " + module, camera.mArcTopSettings.isShown());

            tap(camera, camera.findViewById(R.id.review_thumbnail_layout)); // last: the gallery opens over the camera
            // The thumbnail tap must have started the gallery's image viewer, read from the intent
            // the activity last started.
            assertEquals(ViewImage.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** In the Fun mode the thin filter's centre follows a finger on the preview. */
    @Test
    public void funModeThinFilterFollowsAFingerOnThePreview() throws Exception {
        CameraActivity camera = camera(36);
        // The third cell of the strip is expected to be the thin filter.
        GridView strip = (GridView) camera.findViewById(R.id.gv_magiclens_category);
        tap(camera, strip.getChildAt(2));
        assertEquals("filter_002_thin.fs", MagiclensGlRenderData.getInstance().getCurrentEffectType());

        View lens = camera.findViewById(R.id.camera_filter_view);
        int[] at = new int[2];
        lens.getLocationOnScreen(at);
        // The swipe runs from (60, 80) to (90, 100) measured from the lens view's corner, and the
        // touch point must come out as (90, 100), the last point in the lens view's own
        // coordinates rather than the screen's.
        swipe(camera, at[0] + 60, at[1] + 80, at[0] + 90, at[1] + 100);
        assertEquals(new PointF(90, 100), MagiclensGlRenderData.getInstance().getTouchPoint());
    }

    /** A filter picked from the strip shows its name. */
    @Test
    public void aPickedFilterShowsItsName() throws Exception {
        for (int module : new int[] {1, 32, 36}) {
            CameraActivity camera = camera(module);
            GridView strip = (GridView) camera.findViewById(R.id.gv_magiclens_category);
            // In some modules the strip starts hidden; the effect button shows it, so the tap
            // lands on a cell that is on screen.
            if (!strip.isShown()) {
                tap(camera, camera.findViewById(R.id.effect_button));
            }
            View cell = strip.getChildAt(2);
            tap(camera, cell);
            View name = camera.findViewById(R.id.magiclens_indicator1);
            assertTrue("module " + module, name.isShown());
            // The indicator must show the same label as the tapped cell.
            assertEquals(((TextView) cell.findViewById(R.id.tv_magic_cate_text)).getText().toString(),
                    ((TextView) name.findViewById(R.id.magiclens_indi_text)).getText().toString());
        }
    }

    /** Another app's capture request reviews the shot with Retake and Save in reach. */
    @Test
    public void captureRequestReviewTakesRetakeAndSaveFromAFinger() throws Exception {
        // Starts with another app's capture action rather than the module extra, so the shot goes
        // to review.
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        View review = shoot(camera);
        View bar = camera.findViewById(R.id.review_bar);
        // The pixel sampled at the middle of the drawn screen must be the bar's own background
        // colour.
        assertEquals(camera.getResources().getColor(R.color.color_top_bottom_bg), onScreen(camera, bar)); // not covered
        tap(camera, camera.findViewById(R.id.review_retake_button));
        // Retake must take the review away.
        assertFalse(review.isShown());

        // A second shot brings the review back for Save.
        shoot(camera);
        tap(camera, camera.findViewById(R.id.review_save_button));
        // Save must finish the activity with RESULT_OK.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    /** A fling opens the module menu; its pages and entries then take the finger. */
    @Test
    public void moduleMenuTakesAFingerWhileItShowsAndHighlightsOnlyTheCurrentMode() throws Exception {
        CameraActivity camera = camera(37);
        // A rightward drag of 220 pixels across the screen at height 200.
        swipe(camera, 40, 200, 260, 200);
        assertTrue(camera.isShowModuleMenu());
        idle(camera, 30); // the menu's first showing turns a page and back by itself
        ViewPager pager = (ViewPager) camera.findViewById(R.id.module_menu_viewpager);
        // On opening, only the current module 37 is highlighted, over every page.
        assertEquals("[37]", highlighted(pager));
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        // A leftward drag of 260 pixels inside the pager turns to page 1; the next drag turns back
        // to page 0 with the menu still open.
        swipe(camera, at[0] + 280, at[1] + 150, at[0] + 20, at[1] + 150);
        assertEquals(1, pager.getCurrentItem());
        swipe(camera, at[0] + 20, at[1] + 150, at[0] + 280, at[1] + 150);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(camera.isShowModuleMenu());

        GridView page = page(pager, 0);
        int cell = 0;
        // The loop has no bound of its own, so page 0 must hold module 1.
        while (((Item) page.getAdapter().getItem(cell)).getModuleId() != 1) {
            cell++;
        }
        // The child index equals the adapter position only while the grid shows from its first
        // item.
        tap(camera, page.getChildAt(cell));
        assertEquals(1, camera.moduleId);
        assertFalse(camera.isShowModuleMenu());
        // The highlight follows the switch: only module 1 is selected now.
        assertEquals("[1]", highlighted(pager));
    }

    /** The menu's background change, due after the camera is gone, is dropped. */
    @Test
    public void leavingTheCameraWithTheModuleMenuOpenCrashesNothing() throws Exception {
        // Writes an 8x8 PNG under the server, then a one-entry backgrounds list whose download URL
        // points back at that PNG, so the menu has a background to load.
        File png = server.file("/mdbg/bg.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File list = server.file(BACKGROUNDS);
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("[{\"fields\":{\"name\":\"bg\"},\"extras\":{\"get_download_url\":\""
                + server.baseUrl() + "/mdbg/bg.png\"}}]").getBytes("UTF-8"));
        CameraActivity camera = camera(37);
        swipe(camera, 40, 200, 260, 200);
        assertTrue(camera.isShowModuleMenu());
        // The camera is left while the menu is open, so the pending background change lands after
        // destroy.
        CameraRun.close();
        // Eight seconds pass with no drawing, as idle skips a destroyed activity; the test passes
        // if nothing throws.
        idle(camera, 80);
    }

    /** A finger on the flash button opens the flash list; a finger on "auto" sets it and closes it. */
    @Test
    public void aFingerPicksAFlashModeFromTheFlashList() throws Exception {
        for (int module : new int[] {1, 37}) {
            CameraActivity camera = camera(module);
            tap(camera, camera.findViewById(R.id.top_flash_button));
            ViewGroup flashes = (ViewGroup) camera.findViewById(R.id.act_flash_list_new);
            assertTrue("module " + module, flashes.isShown());
            View auto = null;
            // The cell is found by the resource its drawable was made from; if several match, the
            // last one is kept.
            for (int i = 0; i < flashes.getChildCount(); i++) {
                if (shadowOf(((ImageView) flashes.getChildAt(i)).getDrawable()).getCreatedFromResId()
                        == R.drawable.ic_top_flash_auto_select) {
                    auto = flashes.getChildAt(i);
                }
            }
            tap(camera, auto);
            assertFalse("module " + module, flashes.isShown());
            // The chosen mode is read back from the camera's own parameters.
            assertEquals("module " + module, Camera.Parameters.FLASH_MODE_AUTO,
                    ((BaseModule) camera.mCurrentModule).mCameraDevice.getCamera().getParameters().getFlashMode());
        }
    }

    /** A tap's focus area moves as the finger moved, at the preview frame's scale, in 4:3 and 16:9. */
    @Test
    public void tapFocusAreasFollowTheFingerOverThePreviewFrameInBothRatios() throws Exception {
        // Modules 1 and 37 are each checked in both ratios.
        for (int module : new int[] {1, 37}) {
        CameraActivity camera = camera(module);
        View frame = camera.findViewById(R.id.frame);
        // Each pass ends with the ratio button, so the second pass measures the other frame size.
        for (int ratio = 0; ratio < 2; ratio++) {
            String size = module + ": " + frame.getWidth() + "x" + frame.getHeight();
            // Three taps in screen coordinates, 100 pixels apart across and down.
            Point at = focusAt(camera, 60, 80);
            Point right = focusAt(camera, 160, 80);
            Point down = focusAt(camera, 60, 180);
            // 100 pixels across the frame are 100 * 2000 / its side in the camera's focus coordinates
            assertEquals(size, 100 * 2000.0 / frame.getWidth(), Math.hypot(right.x - at.x, right.y - at.y), 5);
            // With a frame 400 pixels high, 100 pixels down must move the centre 100 * 2000 / 400
            // = 500 units, within 5; hypot counts the move whatever camera axis it lands on.
            assertEquals(size, 100 * 2000.0 / frame.getHeight(), Math.hypot(down.x - at.x, down.y - at.y), 5);
            tap(camera, camera.findViewById(R.id.switch_picsize_button));
            idle(camera, 20);
            // The ratio switch must change the frame's size, or the second pass would repeat the
            // first.
            assertNotEquals(size, module + ": " + frame.getWidth() + "x" + frame.getHeight());
        }
        }
    }

    /** A finger at (x, y) on the screen, then the centre of the focus area it gave the camera. */
    private static Point focusAt(CameraActivity camera, int x, int y) throws InterruptedException {
        // Unlike tap, uses raw screen coordinates: a down, an up 50 ms later, then 0.6 seconds for
        // the focus request to reach the camera's parameters.
        long t = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(camera, 6);
        List<Camera.Area> areas = ((BaseModule) camera.mCurrentModule).mCameraDevice.getCamera()
                .getParameters().getFocusAreas();
        // Exactly one focus area is expected; its centre is what the tests compare.
        assertEquals(1, areas.size());
        return new Point(areas.get(0).rect.centerX(), areas.get(0).rect.centerY());
    }

    /** The camera as a home tile opens it; the one opened before is left first. */
    private static CameraActivity camera(int module) throws Exception {
        // Closes the previous activity first, then lets one tenth of a second pass.
        CameraRun.close();
        CameraActivity camera = CameraRun.module(module);
        idle(camera, 1);
        return camera;
    }

    // Counts every row in the external images table, whatever its file.
    private static int pictures(Activity activity) {
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        int n = rows.getCount();
        rows.close();
        return n;
    }

    /** A finger on the shutter, then the review image once it shows. */
    private static View shoot(CameraActivity camera) throws InterruptedException {
        tap(camera, camera.findViewById(R.id.shutter_button));
        View review = camera.findViewById(R.id.ucam_interface_review);
        // Up to ten seconds; the review view is looked up again each round, as it may not exist
        // before it shows.
        for (int i = 0; i < 10 && (review == null || !review.isShown()); i++) {
            idle(camera, 10);
            review = camera.findViewById(R.id.ucam_interface_review);
        }
        assertTrue(review.isShown());
        return review;
    }

    /** The colour the screen shows at the middle of the view. */
    private static int onScreen(Activity activity, View view) {
        // Draws the whole window into a bitmap and reads the pixel at the view's centre, found by
        // window position because the bitmap covers the window.
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The modules whose cells show selected, over every page of the module menu. */
    private static String highlighted(ViewPager pager) {
        // Builds each cell anew with getView for every position of every page, so cells not on
        // screen count too; returns a list such as "[37]".
        List<Integer> modules = new ArrayList<Integer>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            GridView page = page(pager, p);
            for (int i = 0; i < page.getAdapter().getCount(); i++) {
                if (page.getAdapter().getView(i, null, page).findViewById(R.id.iv_mode_icon).isSelected()) {
                    modules.add(((Item) page.getAdapter().getItem(i)).getModuleId());
                }
            }
        }
        return modules.toString();
    }

    // The pager's adapter is expected to give a GridView for each page.
    private static GridView page(ViewPager pager, int p) {
        return (GridView) pager.getAdapter().instantiateItem(pager, p);
    }

    /** A finger down and up at the middle of the view as it lies on the screen. */
    private static void tap(Activity activity, View view) throws InterruptedException {
        // The centre is kept as a float, so odd widths land on the half pixel.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(activity, 6); // the camera's buttons take one click each half second
    }

    /** A finger drawn from one point to another in a tenth of a second. */
    private static void swipe(Activity activity, float x0, float y0, float x1, float y1)
            throws InterruptedException {
        // Five moves at 20 ms steps along the straight line; from x 40 to 260 they fall at 84,
        // 128, 172, 216 and 260, with the up at 110 ms, then a second passes.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(activity, 10);
    }

    /** Time goes by on the phone, a shown window drawn every tenth of a second (a scroll moves on a frame). */
    private static void idle(Activity activity, int tenths) throws InterruptedException {
        // One canvas sized to the decor view serves every tenth of this call.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < tenths; i++) {
            // The real sleep lets the camera's and module's own threads run between looper steps.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A destroyed activity's window is no longer drawn.
            if (!activity.isDestroyed()) {
                decor.draw(canvas);
            }
        }
    }
}
