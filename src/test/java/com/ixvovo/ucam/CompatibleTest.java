/*
 * Checks that Compatible.getProfile answers, among profiles stored with putProfile for camera 0,
 * the one whose frame width lies nearest the asked size, after a back camera and one system
 * profile are registered in the Robolectric shadows.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CompatibleTest {
    /**
     * Only quality, width and height are set; every other profile field is zero.
     */
    private static CamcorderProfile profile(int w, int h, int quality) {
        return ShadowCamcorderProfile.createProfile(0, quality, 0, 0, 0, 0, w, h, 0, 0, 0, 0);
    }

    @Test
    public void getProfilePicksTheNearestStoredSize() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, 0, profile(176, 144, 0));
        Compatible c = Compatible.getInstance();
        c.putProfile(0, profile(640, 480, 4));
        c.putProfile(0, profile(720, 480, 5));
        // 700 is 20 from 720 but 60 from 640, so 720 wins; 650 is 10 from 640 and 70 from 720.
        assertEquals(720, c.getProfile(0, 700, 480).videoFrameWidth);
        assertEquals(640, c.getProfile(0, 650, 480).videoFrameWidth);
        assertEquals(5, c.getProfile(0, 720, 480).quality);
    }
}
