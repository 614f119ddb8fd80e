/*
 * Tests the gallery's image viewer, the collage single-image picker, and how GalleryResult
 * survives parceling. setUp starts the app's phone environment through Start.phone(), whose
 * LocalServer tearDown stops, with the phone camera classes shadowed. It writes p1 to p3 into
 * DCIM/Trip with DATE_ADDED 100, 200 and 300, so a newest-first list reads p3, p2, p1. The viewer
 * is opened the way the gallery opens it, with image list parameters for that folder's bucket.
 */
package com.ixvovo.ugallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;

import com.cydelor.ugallery.module.GalleryResult;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.module.PhotoInfo;
import com.cydelor.ugallery.module.VideoInfo;
import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;
import com.ixvovo.ugallery.util.ImageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class GalleryViewerTest {
    // These fields are set in setUp and shared by every test.
    private ContentResolver cr;
    private LocalServer server;
    private File dir;
    private String bucketId;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Three photos in one folder, added at 100, 200 and 300 s (oldest first). */
    @Before
    public void setUp() throws Exception {
        server = Start.phone();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        dir.mkdirs();
        // The bucket id derived from the folder path is used for the viewer's list parameters, the
        // delete check's query and the picker's extra.
        bucketId = ImageManager.getBucketId(dir.getPath());
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            // Widths 8, 16 and 24 give each photo different content.
            Bitmap b = Bitmap.createBitmap(8 * i, 6, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.DATE_ADDED, 100L * i);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** The viewer as the gallery opens it (GalleryActivity, click mode 0). */
    private ViewImage open(String name) {
        // The same list parameters are passed to queryCursor in the delete test, so the viewer and
        // that check see the same rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImage.class)
                .setData(Uri.fromFile(new File(dir, name)))
                .putExtra("extra_image_list", ImageManager.getImageListParam(
                        ImageManager.DataLocation.ALL, 1, 2, bucketId));
        return Robolectric.buildActivity(ViewImage.class, intent).setup().get();
    }

    @Test
    public void viewerOpensTheTappedPhotoAndGoesToTheNextOlder() {
        ViewImage viewer = open("p2.jpg");
        assertEquals("p2", viewer.getCurrentItem().getTitle());
        // DPAD_RIGHT moves to the next older photo, p2 to p1. Pressing it again on the oldest
        // leaves p1 shown, with no wraparound.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("p1", viewer.getCurrentItem().getTitle());
        // the oldest is the last one
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("p1", viewer.getCurrentItem().getTitle());
    }

    @Test
    public void viewerDeletesAfterConfirmingRowAndFileGone() {
        ViewImage viewer = open("p3.jpg");
        // Delete only opens a confirmation dialog; the file must survive until the positive button
        // is pressed.
        viewer.findViewById(R.id.viewimage_delete).performClick();
        assertTrue(new File(dir, "p3.jpg").exists());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Idling runs the posted deletion. Afterwards the query returns two rows and the viewer
        // shows p2, the next older photo after p3.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "p3.jpg").exists());
        assertEquals(2, ImageManager.queryCursor(cr, ImageManager.DataLocation.ALL, 1, 2, bucketId).getCount());
        assertEquals("p2", viewer.getCurrentItem().getTitle());
    }

    @Test
    public void viewerSharesThePhotoFile() {
        ViewImage viewer = open("p1.jpg");
        viewer.findViewById(R.id.viewimage_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND of type image/jpeg, with the
        // photo's file URI as the stream.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(dir, "p1.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pickerReturnsTheChosenPhotoInExtraImageUris() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageSingleImagePicker.class)
                .putExtra(ImagePicker.EXTRA_BUCKET_ID, bucketId);
        ActivityController<CollageSingleImagePicker> c =
                Robolectric.buildActivity(CollageSingleImagePicker.class, intent).setup();
        Activity picker = c.get();
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        // Idling lets the grid fill before its first child is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Parcelable[] uris = shadowOf(picker).getResultIntent().getParcelableArrayExtra("Extra.Image.Uris");
        // The first grid cell is p3, the newest, consistent with newest-first order.
        assertEquals(Uri.fromFile(new File(dir, "p3.jpg")), uris[0]);
    }

    @Test
    public void collageAddModeReturnsTheChosenPhotosAndVideos() {
        VideoInfo video = new VideoInfo(5, "/v.mp4", 7);
        // The thumbnail path is set separately from the constructor so the test can check it
        // survives the round trip.
        video.setThumbPath("/v_thumb.jpg");
        ArrayList<MediaInfo> chosen = new ArrayList<MediaInfo>();
        chosen.add(new PhotoInfo(4, "/a.jpg", 3));
        chosen.add(video);
        GalleryResult result = new GalleryResult(GalleryResult.RESULT_MODE_MULTI_ADD);
        result.setMultiMediaInfoList(chosen);
        Bundle extras = result.generateResultIntent().getExtras();
        // across processes, as the result reaches the collage module
        Parcel p = Parcel.obtain();
        p.writeBundle(extras);
        p.setDataPosition(0);
        Bundle back = p.readBundle(getClass().getClassLoader());
        p.recycle();
        ArrayList<MediaInfo> got = back.getParcelableArrayList("galleryResultMediaInfoList");
        assertEquals(chosen, got);
        assertEquals(VideoInfo.class, got.get(1).getClass());
        assertEquals("/v_thumb.jpg", got.get(1).getThumbnailPath());
    }
}
