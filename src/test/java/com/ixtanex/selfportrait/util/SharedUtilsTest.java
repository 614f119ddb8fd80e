/*
 * Checks shared helpers under Robolectric with native graphics: a disk LRU cache of bitmaps keyed
 * by URL, a background job that shows a dialog on a monitored activity while it runs, mirroring
 * and rotating bitmaps, and reading and copying JPEG EXIF orientation. The bitmap tests start from
 * twoColours(), whose known red and blue halves let each pixel check tell where a pixel moved.
 */
package com.ixtanex.selfportrait.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucam.tools.MonitoredActivity;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedUtilsTest {

    private static Bitmap twoColours() {
        // 4x2, left half red, right half blue
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The whole bitmap is made blue first, then columns 0 and 1 of both rows are painted red.
        b.eraseColor(Color.BLUE);
        for (int y = 0; y < 2; y++) {
            b.setPixel(0, y, Color.RED);
            b.setPixel(1, y, Color.RED);
        }
        return b;
    }

    @Test
    public void diskCacheKeepsBitmapsAcrossInstancesAndDropsTheEldest() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = DiskLruCache.getDiskCacheDir(app, "thumbnails");
        DiskLruCache first = DiskLruCache.openCache(app, dir, 20 * 1024 * 1024);
        first.put("http://127.0.0.1/a.png", twoColours());

        // A second cache opened on the same folder returns the entry, so put wrote it to disk and
        // not only into the first instance.
        Bitmap back = DiskLruCache.openCache(app, dir, 20 * 1024 * 1024).get("http://127.0.0.1/a.png");
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(0, 0));
        // A key that was never put returns null.
        assertNull(first.get("http://127.0.0.1/other.png"));

        // room for one entry only: the older one goes
        long one = dir.listFiles()[0].length();
        // one is the size of the single entry file; a budget of one and a half entries, for
        // example 150 bytes for a 100-byte entry, cannot hold a.png and b.png together, since both
        // store the same bitmap.
        DiskLruCache small = DiskLruCache.openCache(app, dir, one + one / 2);
        small.put("http://127.0.0.1/b.png", twoColours());
        // Adding b.png pushed the cache over its budget, so the older a.png was dropped.
        assertNull(small.get("http://127.0.0.1/a.png"));
        assertNotNull(small.get("http://127.0.0.1/b.png"));
    }

    @Test
    public void backgroundJobRunsAndClosesItsDialog() throws Exception {
        ActivityController<MonitoredActivity> controller =
                Robolectric.buildActivity(MonitoredActivity.class).setup();
        final CountDownLatch ran = new CountDownLatch(1);
        Util.startBackgroundJob(controller.get(), null, "wait", new Runnable() {
            public void run() {
                ran.countDown();
            }
        }, new Handler(Looper.getMainLooper()));
        // The dialog is showing as soon as the job is started, before the looper has run anything.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits up to five seconds for the job to run.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The dialog closes only through the main looper after the job ends, so the looper is
        // pumped every 10 ms, for up to about five seconds, until it closes.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());

        // a job still running when its activity is destroyed loses its dialog
        final CountDownLatch release = new CountDownLatch(1);
        Util.startBackgroundJob(controller.get(), null, "wait", new Runnable() {
            public void run() {
                try {
                    // Holds the job open until release is counted down or five seconds pass.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // ends the job
                }
            }
        }, new Handler(Looper.getMainLooper()));
        dialog = ShadowDialog.getLatestDialog();
        // Destroying the activity while the job still waits hides its dialog at once, with no
        // looper pumping.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Lets the waiting job end so its thread does not sit out the five seconds.
        release.countDown();
    }

    @Test
    public void rotateAndMirrorTurnPixels() {
        Bitmap src = twoColours();
        // Angle 0 with mirroring gives a left-right flip; the call recycles its source, so only
        // the result may be used afterwards.
        Bitmap mirrored = BitmapUtil.MirrorConvert(src, 0, true);
        assertTrue(src.isRecycled());
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        // After the flip, column 0 is blue and column 3 is red.
        assertEquals(Color.RED, mirrored.getPixel(3, 1));

        Bitmap turned = BitmapUtil.MirrorConvert(twoColours(), 90, true);
        // A 90 degree turn swaps width and height: 4x2 becomes 2x4.
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        Bitmap rotated = BitmapUtil.rotate(twoColours(), 90);
        assertEquals(2, rotated.getWidth());
        // Consistent with a clockwise turn: result (0,0) comes from source (0,1), which is red,
        // and result (0,3) from source (3,1), which is blue.
        assertEquals(Color.RED, rotated.getPixel(0, 0));
        assertEquals(Color.BLUE, rotated.getPixel(0, 3));
    }

    @Test
    public void exifOrientationIsReadAndCarriedOver() throws Exception {
        File f = File.createTempFile("exif", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        // A real JPEG is written because ExifInterface needs one to store its tag in.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        // ORIENTATION_ROTATE_90 is the EXIF tag value; getOrientation below reports it as 90
        // degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(f.toPath());

        // Orientation is read both from the bytes in memory and from the file path.
        assertEquals(90, ExifUtil.getOrientation(jpeg));
        assertEquals(90, ExifUtil.getOrientation(f.getAbsolutePath()));
        // Re-encodes the two-colour bitmap with jpeg's EXIF copied in, so the 90 survives; plain
        // encoding below carries no orientation and reads as 0.
        byte[] redrawn = BitmapUtil.SaveBitmapToMemoryWidthExif(twoColours(), jpeg);
        assertEquals(90, ExifUtil.getOrientation(redrawn));
        assertEquals(0, ExifUtil.getOrientation(BitmapUtil.SaveBitmapToMemory(twoColours(), Bitmap.CompressFormat.JPEG)));
        f.delete();
    }
}
