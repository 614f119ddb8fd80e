/*
 * Checks that the camera holder opens camera 0 through its camera manager, hands back the same
 * open proxy while it is held, refuses a second open, and gives a new proxy after release.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {

    @Test
    public void opensThroughTheCameraManagerAndReusesTheOpenDevice() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing with Robolectric's camera shadow so it can be opened.
        ShadowCamera.addCameraInfo(0, back);
        CameraHolder holder = CameraHolder.instance();

        CameraManager.CameraProxy first = holder.open(0);
        assertNotNull(first.getCamera());
        assertNotNull(first.getParameters());
        assertSame(first, holder.getOpen(0));
        // tryOpen returns null while camera 0 is already held.
        assertNull(holder.tryOpen(0));

        holder.release();
        CameraManager.CameraProxy second = holder.tryOpen(0);
        assertNotNull(second);
        assertNotSame(first, second);
        // Released again so the holder instance is left with no open camera.
        holder.release();
    }
}
