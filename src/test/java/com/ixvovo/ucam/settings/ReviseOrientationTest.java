/*
 * Starts CameraActivity in module 19 on a simulated phone, using Start.phone and the camera, YUV
 * and surface shadows, with native graphics so that frames become real bitmaps. Each test lets
 * wall-clock and looper time run together, confirms the first dialog, and then works with the grid
 * dialog of grabbed frames. One test picks a rotation and checks that it is stored under the back
 * camera's key and that the activity finishes. The other checks that drawing the four images
 * leaves CameraHolder's orientation for camera 0 unchanged. Both pause the controller at the end.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Module 19: preview frames are grabbed, shown rotated in a grid, and the picked one is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class ReviseOrientationTest {

    @Test
    public void aPickedRotationIsSavedForTheBackCamera() throws Exception {
        // Prepares the simulated phone before the activity is built.
        Start.phone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", 19);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        // Two seconds of real and looper time let the camera open and the first dialog appear.
        idle(2);
        Dialog display = ShadowDialog.getLatestDialog();
        assertNotNull(display);
        display.findViewById(R.id.button_ok).performClick();
        idle(2);
        Dialog grid = ShadowDialog.getLatestDialog();
        GridView images = (GridView) grid.findViewById(R.id.image_grid);
        assertEquals(4, images.getAdapter().getCount());
        // Picking item 1 stores 90, the rotation of that cell.
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 0);
        // The key ends in the camera id, 0 for the back camera; the default of -1 would mean that
        // nothing was stored.
        assertEquals(90, ComboPreferences.get(camera)
                .getInt("sf_pref_camera_preview_rotate_key_0", -1));
        // A pick closes the activity.
        assertTrue(camera.isFinishing());
        controller.pause();
    }

    @Test
    public void drawingTheGridLeavesTheBackCameraOrientationAsItWas() throws Exception {
        Start.phone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("ucam-module", 19);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        idle(2);
        // Read before the grid is drawn, for comparison afterwards.
        int before = CameraHolder.instance().getCameraInfo()[0].orientation;
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        idle(2);
        GridView images = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.image_grid);
        // A child count of 4 means the grid laid out all four cells, not only that its adapter
        // holds them.
        assertEquals(4, images.getChildCount());
        assertEquals(before, CameraHolder.instance().getCameraInfo()[0].orientation);
        controller.pause();
    }

    // Advances the wall clock and the main looper's clock together in 100 ms steps, so background
    // threads and delayed messages both progress; idle(2) takes twenty steps.
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
