/*
 * Checks that StorageUtils names a JPEG, inserts a media row for it, writes the bytes under the
 * set image directory, and fills the row's orientation and size. It also checks how many pictures
 * fit in a given amount of free space, computed from the picture-size preference after a fixed
 * reserve.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.RuntimeEnvironment;

import com.ixvovo.mediaprovider.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    /**
     * The application context, which both tests use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesJpegAndItsMediaStoreRow() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentResolver resolver = context.getContentResolver();
        File dir = new File(context.getCacheDir(), "DCIM/Camera");
        // The directory lies under the cache dir, and the picture is expected at dir/title.jpg.
        StorageUtils.setImageDirectory(dir.getPath());
        String title = StorageUtils.createJpegName(0);
        // Inserts the row first; updateImage later writes the file and fills the row's columns for
        // this Uri.
        Uri uri = StorageUtils.newImage(resolver, title, 0, 4, 3);
        assertNotNull(uri);
        // Six bytes: the two-byte markers a JPEG starts and ends with, with two filler bytes
        // between them.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, (byte) 0xff, (byte) 0xd9};
        assertTrue(StorageUtils.updateImage(resolver, uri, title, 0, null, 90, jpeg, 4, 3));

        File file = new File(dir, title + ".jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
        Cursor row = resolver.query(uri, new String[] {ImageColumns.ORIENTATION, ImageColumns.SIZE},
                null, null, null);
        assertTrue(row.moveToFirst());
        // The orientation passed to updateImage (90) and the byte count of the data (6) are stored
        // in the row.
        assertEquals(90, row.getInt(0));
        assertEquals(jpeg.length, row.getInt(1));
        row.close();
        // a second picture in the same second gets another name
        assertEquals(title + "_1", StorageUtils.createJpegName(0));
    }

    @Test
    public void picturesRemainingFromFreeSpace() {
        // The picture size is read from the preferences handed in, not from the app's default
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        prefs.edit().putString("pref_camera_picturesize_key", "1000x1000").commit();
        // 300,000 bytes a picture above the 50,000,000 byte reserve
        assertEquals(10, StorageUtils.calculatePicturesRemaining(context, 53000000L, prefs));
        // 40,000,000 is below the reserve, and the count is 0 rather than negative: (40,000,000 −
        // 50,000,000) / 300,000 would be about −33.
        assertEquals(0, StorageUtils.calculatePicturesRemaining(context, 40000000L, prefs));
    }
}
