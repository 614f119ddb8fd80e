/*
 * Inflates camera_preferences and works on the flash IconListPreference. Filtering to the
 * supported values keeps entries and icons in step, and setting an index writes through
 * ComboPreferences. A value outside the filtered list is rejected. A value written straight to the
 * store shows only after reloadValue, because the preference holds its own copy until then.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixvovo.ucam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferenceModelTest {
    private static final String FLASH = "pref_camera_flashmode_key";

    @Test
    public void flashOptionOfTheCameraGroupFiltersIconsWithValuesAndPersists() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(app).inflate(R.xml.camera_preferences);
        IconListPreference flash = (IconListPreference) group.findPreference(FLASH);
        // With nothing stored yet, the value reads off.
        assertEquals("off", flash.getValue());

        flash.filterUnsupported(Arrays.asList("auto", "off"));
        // The preference's own order is kept, not the order of the supported list: auto, off goes
        // in and off, auto comes out.
        assertArrayEquals(new CharSequence[] {"off", "auto"}, flash.getEntryValues());
        // Icon ids are filtered in step, so each index still pairs a value with its icon.
        assertArrayEquals(new int[] {R.drawable.ic_top_flash_off, R.drawable.ic_top_flash_auto},
                flash.getIconIds());

        flash.setValueIndex(1);
        // setValueIndex stores the value, so ComboPreferences reads auto at once.
        assertEquals("auto", ComboPreferences.get(app).getString(FLASH, null));
        assertEquals(R.drawable.ic_top_flash_auto, flash.getIcon());
        try {
            flash.setValue("torch");
            fail("a filtered-out value is rejected");
        } catch (IllegalArgumentException expected) {
        }

        ComboPreferences.get(app).edit().putString(FLASH, "off").commit();
        // The preference still holds auto; the store's off shows only once reloadValue reads it.
        assertEquals("auto", flash.getValue());
        flash.reloadValue();
        assertEquals("off", flash.getValue());
    }
}
