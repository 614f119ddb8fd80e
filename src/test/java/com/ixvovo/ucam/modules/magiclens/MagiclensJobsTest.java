/*
 * Exercises the magic-lens pieces directly on plain activities, without CameraRun. One test maps
 * shader file names to filter classes through ImportShaders. Another follows each module's menu
 * down to the pending effect of the GL data process, which it reads by reflection. A third runs
 * CaptureDataProcess on a JPEG. Effects reach the data process on another thread, so awaitEffect
 * polls for them, while idle advances the main looper for posted UI work.
 */
package com.ixvovo.ucam.modules.magiclens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.magiclens.filtershade.*;
import com.ixvovo.ucam.modules.magiclens.glprocess.CaptureDataProcess;
import com.ixvovo.ucam.modules.magiclens.glprocess.GlFilterView;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagiclensJobsTest {

    /**
     * Each call builds and sets up a new Activity, so modules never share views.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lens names of the menus' shader files pick their filter class; makeup names are not instagram ones. */
    @Test
    public void menuLensNamesBuildTheirFilterClasses() {
        ImportShaders shaders = new ImportShaders(activity());
        Object[][] expected = {
                {"filter_048_makeupinstagram8.fs", MakeupFilter.class},
                {"filter_makeup2nofilter.fs", Makeup2Filter.class},
                {"filter_043_instagram3.fs", InstagramFilter.class},
                {"filter_003_fat.fs", ThinFilter.class},
                {"filter_004_swirl.fs", SwirlFilter.class},
                {"filter_033_circleblur.fs", CircleBlurFilter.class},
                {"filter_034_rectblur.fs", RectBlurFilter.class},
                {"filter_029_singlecolor.fs", SingleColorFilter.class},
                {"filter_070_mirrorleft2right.fs", FrontCameraImageFilter.class},
                {"filter_050_touchmosaic.fs", ImageSizeFilter.class},
                {"filter_401_sceneauto.fs", SceneFilter.class},
                {"filter_086_invert.fs", FilterShader.class},
        };
        for (Object[] e : expected) {
            // The name is passed as both arguments.
            FilterShader shader = shaders.getFilterShader((String) e[0], (String) e[0]);
            assertNotNull((String) e[0], shader);
            // Compares exact classes, so a subclass of the expected filter fails.
            assertEquals((String) e[0], e[1], shader.getClass());
        }
    }

    /** Modules 1, 32, 33 and 36 build their menus; picking an item reaches the GL data process. */
    @Test
    public void eachModuleMenuHandsThePickedEffectToTheDataProcess() throws Exception {
        for (int module : new int[] {1, 32, 33, 36}) {
            Activity activity = activity();
            FrameLayout root = new FrameLayout(activity);
            activity.getLayoutInflater().inflate(R.layout.normal_module, root);
            activity.setContentView(root);
            // Builds the lens for this module on the inflated normal_module layout.
            Magiclens lens = new Magiclens(activity, root, module);

            GridView grid = (GridView) root.findViewById(R.id.gv_magiclens_category);
            ListAdapter adapter = grid.getAdapter();
            assertNotNull("module " + module, adapter);
            idle();
            Object menu = ReflectionHelpers.getField(lens, "mMagiclensMenu");
            // The expected items are the liked list of the category the menu currently shows.
            List<MagiclensUIResource.ShaderItem> items = MagiclensUIResource.getInstance().getLikedList(
                    ReflectionHelpers.<Integer>getField(menu, "mCurrentMagicCategoryIndex"));
            assertEquals("module " + module, items.size(), adapter.getCount());
            Object dataProcess = ReflectionHelpers.getField(
                    root.findViewById(R.id.camera_filter_view), "mDataProcess");
            // With null as the value to skip, this returns the first effect to appear.
            String first = awaitEffect(dataProcess, null);
            assertEquals("module " + module, items.get(
                    ReflectionHelpers.<Integer>getField(menu, "mCurrentMagicIndex")).mStringValue, first);

            int last = adapter.getCount() - 1;
            if (last > 0) { // module 33 has one food filter
                // Picks the last item.
                grid.performItemClick(adapter.getView(last, null, grid), last, last);
                idle();
                String picked = items.get(last).mStringValue;
                // Without this guard, awaitEffect below could return the old effect at once and
                // still pass.
                assertNotEquals("module " + module, first, picked);
                assertEquals("module " + module, picked, awaitEffect(dataProcess, first));
                assertEquals(picked, lens.getEffectType());
            }
            // Released before the next module builds its own lens.
            lens.unInit();
        }
    }

    /** The filtered capture keeps the picture's size and writes the info's rotation as EXIF. */
    @Test
    public void captureTurnsAJpegIntoAnOrientedJpegOfTheSameSize() throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        MagiclensInfo info = new MagiclensInfo();
        info.type = "filter_086_invert.fs";
        info.rotation = 90;
        // The call order is init, then process, then uninit.
        CaptureDataProcess process = new CaptureDataProcess(activity());
        process.init();
        byte[] jpeg = process.process(out.toByteArray(), info);
        process.uninit();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // The size is unchanged; the rotation of 90 appears only as EXIF orientation, not in the
        // pixels.
        assertEquals(640, bounds.outWidth);
        assertEquals(480, bounds.outHeight);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(new ByteArrayInputStream(jpeg))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The effect reaches the data process on the GL thread. */
    private static String awaitEffect(Object dataProcess, String other) throws InterruptedException {
        String effect = null;
        // Polls up to 100 times, 20 ms apart, for about 2 s in all. If the condition is never met,
        // it returns the last value read so the caller's assertion reports it.
        for (int i = 0; i < 100; i++) {
            effect = ReflectionHelpers.getField(dataProcess, "mPendingEffect");
            if (effect != null && !effect.equals(other)) break;
            Thread.sleep(20);
        }
        return effect;
    }
}
