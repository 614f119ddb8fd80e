/*
 * Opens two preference activities and checks how many rows each lists. It also checks that the
 * path rows' summaries are built from the external storage root followed by a folder name.
 */
package com.ixvovo.ucam.tools;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.preference.PreferenceActivity;

import com.ixvovo.ucam.quickshare.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The other versions' preference screens open and list their rows. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {
    /**
     * Read once for each test instance, and used to build the expected path summaries.
     */
    private final String root = Environment.getExternalStorageDirectory().toString();

    /**
     * setup() drives the activity through create, start and resume, so the list adapter holds the
     * screen's rows before they are counted.
     */
    private static PreferenceActivity open(Class<? extends PreferenceActivity> screen, int rows) {
        PreferenceActivity a = Robolectric.buildActivity(screen).setup().get();
        assertEquals(rows, a.getListView().getAdapter().getCount());
        return a;
    }

    @Test
    public void quickSharePathRowsShowTheFolderUnderTheStorageRoot() {
        // Both the default-path row and the select-path row show the same folder.
        PreferenceActivity a = open(PreferencesActivity.class, 4);
        assertEquals(root + "/UShare", a.findPreference("pref_qr_default_path_key").getSummary());
        assertEquals(root + "/UShare", a.findPreference("pref_qr_select_path_key").getSummary());
    }

    @Test
    public void uphotoRowsShowSizeAndSavePath() {
        PreferenceActivity a = open(UPhotoPreferencesActivity.class, 3);
        // The picture-size row shows "medium" as its summary.
        assertEquals("medium", a.findPreference("pref_uphoto_picture_size_key").getSummary());
        assertEquals(root + "/UPhoto", a.findPreference("pref_uphoto_custom_save_path_key").getSummary());
    }
}
