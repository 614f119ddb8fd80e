package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    /**
     * Back camera mounted at 90°, front at 270°. Clearing the CameraHolder singleton makes the
     * next use read these infos.
     */
    private static void phone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
    }

    @Test
    public void jpegRotationAddsTheDeviceTurnForTheBackAndSubtractsItForTheMirroredFront() {
        phone();
        // Back camera: 90 + device turn (0 gives 90, 90 gives 180). Front: 270 - turn (90 gives
        // 180, 0 gives 270). A false last argument gives 0 for both.
        assertEquals(90, CommentUtils.getJpegRotation(0, 0, true));
        assertEquals(180, CommentUtils.getJpegRotation(0, 90, true));
        assertEquals(0, CommentUtils.getJpegRotation(0, 270, false));
        assertEquals(180, CommentUtils.getJpegRotation(1, 90, true));
        assertEquals(270, CommentUtils.getJpegRotation(1, 0, true));
        assertEquals(0, CommentUtils.getJpegRotation(1, 90, false));
        // An unknown orientation counts as 0 for the front camera: 270.
        assertEquals(270, CommentUtils.getJpegRotation(1, OrientationEventListener.ORIENTATION_UNKNOWN, true));
    }

    @Test
    public void aTapReachesTheModuleAndAPinchStepsTheZoomUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<String>();
        // The proxy records only onSingleTapUp, using args[1] and args[2] as x and y; every other
        // call returns null.
        CameraModule module = (CameraModule) Proxy.newProxyInstance(CameraModule.class.getClassLoader(),
                new Class<?>[] {CameraModule.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("onSingleTapUp")) return null;
                    taps.add(args[1] + "," + args[2]);
                    return true;
                });
        ZoomRenderer zoom = new ZoomRenderer(activity);
        // The zoom overlay covers 480x800 with zoom steps 0 to 30.
        zoom.layout(0, 0, 480, 800);
        zoom.setZoomMax(30);
        final List<Integer> steps = new ArrayList<Integer>();
        zoom.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() {
            public void onZoomStart() {
            }

            public void onZoomEnd() {
            }

            public void onZoomValueChanged(int index) {
                steps.add(index);
            }
        });
        PreviewGestures gestures = new PreviewGestures(activity, module, zoom);

        // A down and up 50 ms apart at the same point count as a single tap.
        gestures.dispatchTouch(event(0, MotionEvent.ACTION_DOWN, 100, 200));
        gestures.dispatchTouch(event(50, MotionEvent.ACTION_UP, 100, 200));
        assertEquals("[100,200]", taps.toString());

        long t = 1000;
        gestures.dispatchTouch(event(t, MotionEvent.ACTION_DOWN, 200, 400));
        // (1 << 8) puts pointer index 1 in the action's index bits: a second finger goes down at x
        // = 280.
        gestures.dispatchTouch(event(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 200, 400, 280, 400));
        for (int spread = 100; spread <= 300; spread += 50) {
            // Both fingers move apart around x = 240, from 200 px to 600 px between them, in steps
            // of 100.
            gestures.dispatchTouch(event(t += 20, MotionEvent.ACTION_MOVE, 240 - spread, 400, 240 + spread, 400));
        }
        gestures.dispatchTouch(event(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 400, 480, 400));
        gestures.dispatchTouch(event(t + 10, MotionEvent.ACTION_UP, 0, 400));
        // The pinch must not be taken as a second tap.
        assertEquals(1, taps.size());
        int before = 0;
        for (int step : steps) { // spreading fingers only zooms in, up to the maximum
            assertTrue(steps.toString(), step >= before && step <= 30);
            before = step;
        }
        // The last step must be above 0, or no zoom happened.
        assertTrue(steps.toString(), before > 0);
    }

    @Test
    public void aBurstWritesTheFilesItReports() throws Exception {
        NormalModule module = new NormalModule();
        Burst burst = capturing(module, 32, 24);
        for (int i = 0; i < 3; i++) {
            // A 4:2:0 preview frame is width x height x 3/2 bytes: 32x24 gives 1152.
            burst.burstModeProcess(new byte[32 * 24 * 3 / 2]);
        }
        // Waits up to about 2 s until two files are counted.
        for (int i = 0; i < 200 && burst.mJniFileNumber < 2; i++) {
            Thread.sleep(10);
        }
        // releasing the shutter ends the capture and saves what was taken
        burst.changeStatusTo(Burst.STATE_SAVE);
        // mSaveJpgThread is cleared when saving ends; waits up to about 2 s.
        for (int i = 0; i < 200 && burst.mSaveJpgThread != null; i++) {
            Thread.sleep(10);
        }
        // The counter stays at 2, yet all three frames end up on disk.
        assertEquals(2, burst.mJniFileNumber);
        String[] files = new File(Burst.mSaveDir).list((d, name) -> name.matches(".*_00[0-9]\\.jpg"));
        assertEquals(3, files.length);
        // the last one comes back to the module as the thumbnail, then the burst is done
        assertTrue(module.getHandler().hasMessages(5));
        assertTrue(module.getHandler().hasMessages(8));
    }

    @Test
    public void aBurstFasterThanItsWritingKeepsTheFramesItQueued() throws Exception {
        Burst burst = capturing(new NormalModule(), 320, 240);
        // the ten frames of a burst come in faster than one is written; the tenth ends the capture
        for (int i = 0; i < 10; i++) {
            // 320x240 frames are 115,200 bytes each.
            burst.burstModeProcess(new byte[320 * 240 * 3 / 2]);
        }
        for (int i = 0; i < 500 && burst.mSaveJpgThread != null; i++) {
            Thread.sleep(10);
        }
        // the queue has 8 slots and keeps one free, so at most three frames may be dropped
        String[] files = new File(Burst.mSaveDir).list((d, name) -> name.matches(".*_0[0-9][0-9]\\.jpg"));
        // Ten frames with at most three dropped leaves at least seven files.
        assertTrue(files.length + " pictures", files.length >= 7);
    }

    /** A burst of the module, on the start's phone, taking frames of the given preview size. */
    private static Burst capturing(NormalModule module, int width, int height) throws Exception {
        phone();
        // The activity is built but not created; the burst gets it as it is.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).get();
        File dir = new File(activity.getFilesDir(), "DCIM");
        dir.mkdirs();
        // Pictures go to DCIM under the app's files directory.
        StorageUtils.setImageDirectory(dir.getPath());
        module.mPreviewWidth = width;
        module.mPreviewHeight = height;
        module.mShutterSound = new ShutterSound(activity);
        module.mContentResolver = activity.getContentResolver();
        Burst burst = new Burst(activity, module);
        // Preview first, then capture; after that the burst takes frames.
        burst.changeStatusTo(Burst.STATE_PREVIEW);
        burst.changeStatusTo(Burst.STATE_CAPTURE);
        return burst;
    }

    private static MotionEvent event(long time, int action, float... xy) {
        // Coordinates come in x, y pairs, one per pointer; pointer ids are 0, 1, and so on.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event uses a down time of 0; only the event time varies.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
