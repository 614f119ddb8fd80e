/*
 * Checks how UiUtils.getOptimalPreviewSize picks a preview size from a fixed list, on an activity
 * whose screen qualifiers give a 480 px short side. One test covers sizes with a matching aspect
 * ratio, the other covers a ratio no size has and an empty list.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixvovo.ucam.compatible.ResolutionSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class UiUtilsTest {
    /**
     * Two sizes are 16:9 (1920x1080, 1280x720) and three are 4:3 (640x480, 800x600, 320x240),
     * listed out of order. For 4:3 the nearest height to 480 is 640x480 (difference 0); for 16:9
     * it is 1280x720 (difference 240, against 600 for 1080).
     */
    private final List<ResolutionSize> sizes = Arrays.asList(new ResolutionSize(1920, 1080),
            new ResolutionSize(1280, 720), new ResolutionSize(640, 480), new ResolutionSize(800, 600),
            new ResolutionSize(320, 240));

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void optimalPreviewSizeKeepsRatioAndNearestHeight() {
        Activity activity = activity();
        // screen short side is 480 px
        assertEquals(new ResolutionSize(640, 480), UiUtils.getOptimalPreviewSize(activity, sizes, 4.0 / 3));
        assertEquals(new ResolutionSize(1280, 720), UiUtils.getOptimalPreviewSize(activity, sizes, 16.0 / 9));
    }

    @Test
    public void optimalPreviewSizeFallsBackWhenNoRatioMatches() {
        Activity activity = activity();
        // No size is square, so the expected 640x480 is the size among all five whose height
        // equals the 480 px short side.
        assertEquals(new ResolutionSize(640, 480), UiUtils.getOptimalPreviewSize(activity, sizes, 1.0));
        // An empty list yields null rather than an exception.
        assertNull(UiUtils.getOptimalPreviewSize(activity, Collections.<ResolutionSize>emptyList(), 1.0));
    }
}
