package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

/** The photo group built for the camera at hand: what the camera can't do is left out. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Test
    public void photoGroupKeepsOnlyWhatTheCameraOffers() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes("off", "on");

        PreferenceGroup group = new CameraSettings(activity, parameters, 0,
                CameraHolder.instance().getCameraInfo()).getPreferenceGroup(R.xml.camera_preferences);

        ListPreference flash = group.findPreference(CameraSettings.KEY_FLASH_MODE);
        assertEquals(Arrays.asList("off", "on"), Arrays.asList(flash.getEntryValues()));
        assertFalse(Arrays.asList(flash.getEntryValues()).contains("torch"));
        ListPreference pictureSize = group.findPreference("pref_camera_picturesize_key");
        List<Camera.Size> offered = parameters.getSupportedPictureSizes();
        assertTrue(pictureSize.getEntryValues().length > 0);
        for (CharSequence value : pictureSize.getEntryValues()) {
            boolean found = false;
            ResolutionSize size = new ResolutionSize(value.toString());
            for (Camera.Size s : offered) {
                found |= s.width == size.width && s.height == size.height;
            }
            assertTrue(value + " is not offered by the camera", found);
        }
        camera.release();
    }
}
