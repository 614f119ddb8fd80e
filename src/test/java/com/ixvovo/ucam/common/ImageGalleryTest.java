package com.ixvovo.ucam.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvovo.mediaprovider.MediaProvider;
import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.CollageSingleImagePicker;
import com.ixvovo.ugallery.ImagePicker;
import com.ixvovo.ugallery.util.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest {

    /** The QR module's "pick a picture": album list, then the picker on the album tapped. */
    @Test
    public void imagePickerOpensTheTappedAlbumAndReturnsItsChoice() throws Exception {
        // Installs MediaProvider under its authority before any image row is inserted below.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        // External storage must read as mounted before files are written under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Two images in two folders give two buckets; with "All pictures" the album list has three
        // entries.
        for (String path : new String[] {"DCIM/Camera/c.jpg", "DCIM/Trip/t.jpg"}) {
            File f = new File(root, path);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            // Writes a real 8x6 JPEG, so the file behind each row can be decoded.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        // A bare activity stands in for the QR screen; only the intent it starts is used.
        Activity qr = Robolectric.buildActivity(Activity.class).setup().get();
        ImageGallery.showImagePicker(qr, CollageSingleImagePicker.class, 50, 1, "qrcode");
        Intent start = shadowOf(qr).getNextStartedActivity();
        ImageGallery gallery = Robolectric.buildActivity(ImageGallery.class, start).setup().get();
        GridView albums = (GridView) gallery.findViewById(R.id.albums);
        // The album list fills in asynchronously: poll up to 500 times, 10 ms apart (about 5 s),
        // idling the main looper so posted results land.
        for (int i = 0; i < 500 && albums.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, albums.getAdapter().getCount());
        // Album order is not fixed, so titles are collected and matched as a set.
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) albums.getAdapter().getView(i, null, albums)
                    .findViewById(R.id.title)).getText().toString();
        }
        java.util.List<String> list = java.util.Arrays.asList(names);
        assertTrue(list.containsAll(java.util.Arrays.asList("Camera", "All pictures", "Trip")));

        // The tapped position is looked up by title; the same number is passed as the item id.
        albums.performItemClick(null, list.indexOf("Trip"), list.indexOf("Trip"));
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CollageSingleImagePicker.class.getName(), pick.getComponent().getClassName());
        // The bucket id comes from the folder path through the same helper the gallery uses.
        assertEquals(ImageManager.getBucketId(new File(root, "DCIM/Trip").getPath()),
                pick.getStringExtra(ImagePicker.EXTRA_BUCKET_ID));
        assertEquals("qrcode", pick.getStringExtra(ImagePicker.EXTRA_ENTRY));
        Intent chosen = new Intent().putExtra(ImagePicker.EXTRA_URIS,
                new Uri[] {Uri.fromFile(new File(root, "DCIM/Trip/t.jpg"))});
        // When the picker returns a choice, the gallery must pass that same intent back and
        // finish.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertTrue(gallery.isFinishing());
        assertEquals(chosen, shadowOf(gallery).getResultIntent());
    }
}
