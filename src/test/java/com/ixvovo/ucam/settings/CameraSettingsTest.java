/*
 * Opens a Robolectric back camera, narrows its flash modes, and builds the photo preference group
 * from camera_preferences through CameraSettings. The test then checks that the flash and
 * picture-size lists hold only what the parameters report. Expected picture sizes are computed
 * from the same parameters with the rule stated in the test, so the check follows whatever sizes
 * the shadow camera offers.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Back camera 0 must exist before Camera.open(0) and before CameraHolder reports camera
        // info.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Flash is limited to off and on, so any other mode, such as torch, must be dropped from
        // the list.
        shadowOf(parameters).setSupportedFlashModes("off", "on");

        // Camera id 0 and the holder's info array match the camera opened above.
        PreferenceGroup group = new CameraSettings(activity, parameters, 0,
                CameraHolder.instance().getCameraInfo()).getPreferenceGroup(R.xml.camera_preferences);

        ListPreference flash = group.findPreference(CameraSettings.KEY_FLASH_MODE);
        assertEquals(Arrays.asList("off", "on"), Arrays.asList(flash.getEntryValues()));
        assertFalse(Arrays.asList(flash.getEntryValues()).contains("torch"));
        // Offered 4:3 sizes of about a megapixel and more, each once.
        List<String> expected = new java.util.ArrayList<String>();
        for (Camera.Size s : parameters.getSupportedPictureSizes()) {
            ResolutionSize size = new ResolutionSize(s.width, s.height);
            // Keeps 4:3 sizes above 950000 pixels, first occurrence only. 1280x960, at 1228800
            // pixels, is kept; 640x480, at 307200, is not.
            if (size.width * size.height > 950000 && size.is4x3() && !expected.contains(size.toString())) {
                expected.add(size.toString());
            }
        }
        ListPreference pictureSize = group.findPreference("pref_camera_picturesize_key");
        List<String> listed = new java.util.ArrayList<String>();
        for (CharSequence value : pictureSize.getEntryValues()) {
            listed.add(value.toString());
        }
        // The lists must also match in order, the order the parameters report.
        assertEquals(expected, listed);
        // Released so that later code can open the camera again.
        camera.release();
    }
}
