/*
 * Shows a picture through a ThumbnailController on a RotateCircleImageView, stores it to a file,
 * and restores it through a second controller on a second view. It then clears the data and
 * deletes the stored thumb. Every step uses the one "last_image_thumb" file under the app's files
 * dir, so storeData has to run before loadData, and deleteThumb has to come last.
 */
package com.ixvovo.ucam.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.ixvovo.ucam.ui.RotateCircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailControllerTest {

    @Test
    public void showsTheBitmapAndRestoresItFromTheStoredFile() {
        Context context = RuntimeEnvironment.getApplication();
        RotateCircleImageView view = new RotateCircleImageView(context);
        ThumbnailController controller = new ThumbnailController(context.getResources(), view,
                context.getContentResolver());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

        controller.setData(uri, picture, false);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // From a 320x240 picture the thumb comes out square, with a side no longer than 240, the
        // picture's shorter side.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue(shown.getWidth() > 0 && shown.getWidth() <= 240);

        File file = new File(context.getFilesDir(), "last_image_thumb");
        // storeData answers true here because the controller holds both a Uri and a bitmap.
        assertTrue(controller.storeData(file));

        RotateCircleImageView other = new RotateCircleImageView(context);
        ThumbnailController restored = new ThumbnailController(context.getResources(), other,
                context.getContentResolver());
        // The second controller and view share nothing with the first, so the Uri and bitmap
        // checked below can only have come from the file.
        assertTrue(restored.loadData(file));
        assertEquals(uri, restored.getUri());
        Bitmap back = ((BitmapDrawable) other.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), back.getWidth());
        assertEquals(shown.getHeight(), back.getHeight());

        // no picture yet: nothing to store, and the stored thumb goes with deleteThumb
        restored.setData(null, null, false);
        assertNull(restored.getUri());
        // With the Uri and bitmap cleared, storeData answers false and writes nothing.
        assertFalse(restored.storeData(file));
        BaseImageManager.deleteThumb(context);
        // deleteThumb takes only the context, yet the stored file is gone afterwards.
        assertFalse(file.exists());
        // Clearing the restored controller leaves the first view's drawable in place, since each
        // controller draws only on its own view.
        assertNotNull(view.getDrawable());
    }
}
