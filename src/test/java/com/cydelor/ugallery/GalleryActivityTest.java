/*
 * Drives the gallery activity under Robolectric against a media store seeded in setUp: one photo
 * in an Old folder, three photos in Trip spread over two days, and one video in Trip. Before each
 * test the gallery's static singletons are reset and AsyncTask work is made to run inline. Each
 * test then opens the gallery with the same intent extras through open(), idles the main looper so
 * loading completes, and acts through real views: item clicks on the album grid, and clicks and
 * long clicks on cells of rows built by the album list's adapter. Results are read from started
 * intents, the file system and the media store.
 */
package com.cydelor.ugallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydelor.ugallery.module.GalleryConfig;
import com.cydelor.ugallery.module.GalleryDataServer;
import com.cydelor.ugallery.module.GalleryManager;
import com.cydelor.ugallery.ui.activity.GalleryActivity;
import com.cydelor.ugallery.ui.adapter.DateImageAdapter;
import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.start.Start;
import com.ixvovo.ugallery.ViewImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The main gallery (GalleryActivity) as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class GalleryActivityTest {
    // Seconds in a day, since DATE_ADDED is stored in seconds; 2000 * DAY is 172,800,000, and a
    // seeded file's day is its value divided by DAY.
    private static final long DAY = 24 * 3600;
    private ContentResolver cr;
    private LocalServer server;
    // Trip folder on external storage; setUp writes its three photos and the video under it, and
    // tests resolve expected paths and URIs from it.
    private File trip;

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the gallery's singletons keep the first test's context
        Field f = GalleryDataServer.class.getDeclaredField("mGalleryDataServer");
        f.setAccessible(true);
        f.set(null, null);
        GalleryManager.mGalleryManager = null;
        // AsyncTask work then runs on the calling thread as soon as it is executed, so once the
        // main looper is idled the gallery's loaded data is already in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The returned server is kept so tearDown can stop it after every test.
        server = Start.phone();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(Environment
                .getExternalStorageDirectory(), "DCIM/Old/o.jpg"), 1000 * DAY);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(trip, "a.jpg"), 2000 * DAY);
        // Sixty seconds after a.jpg, so both fall on day 2000 and share one row of the album list.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(trip, "b.jpg"), 2000 * DAY + 60);
        // Day 2001 makes c.jpg the newest photo of Trip, so it gets the first date header and a
        // row to itself.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(trip, "c.jpg"), 2001 * DAY);
        // The video goes into the video table, so it is listed under All videos and not counted as
        // a Trip photo, though its file is in the same folder.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(trip, "v.mp4"), 10 * DAY);
    }

    private void add(Uri table, File file, long dateAdded) throws Exception {
        // FileOutputStream fails when the folder is missing, so the album folder is made first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A real 8x6 JPEG is written so anything decoding the file gets an image, not an empty
        // file.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Only the path and the added time are set; the album follows the path's folder and the
        // order within it follows this time.
        v.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        cr.insert(table, v);
    }

    /** As the home screen's gallery button: delete and collage, open in the viewer, videos. */
    private GalleryActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryConfig.KEY_MULTI_MODE, 3)
                .putExtra(GalleryConfig.KEY_ITEM_CLICK_MODE, 2)
                .putExtra(GalleryConfig.KEY_SUPPORT_VIDEO, true);
        // setup() runs the activity through create, start and resume; the looper is idled
        // afterwards so work posted during startup finishes before the caller reads the views.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private String albumName(GridView grid, int i) {
        // A fresh cell is built with a null convertView, so the label read is the one bound for
        // position i, whatever the grid has laid out.
        View v = grid.getAdapter().getView(i, null, grid);
        return ((TextView) v.findViewById(R.id.floder_text)).getText().toString();
    }

    /** Opens the Trip album (the first photo album, after the videos). */
    private ListView openTrip(GalleryActivity gallery) {
        GridView grid = (GridView) gallery.findViewById(R.id.gridview_bucket);
        // Position 1 is Trip: position 0 is All videos, and Trip is the newest photo album (day
        // 2001 against Old's day 1000). The looper is idled so the album's photo fragment is shown
        // and filled.
        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list has one item per date header and one per row of photos.
        return (ListView) gallery.mPhotoFragment.getView().findViewById(R.id.listview_image);
    }

    /** The photo cells of one row of the album list. */
    private ViewGroup row(ListView list, int position) {
        // getView with a null convertView builds the item for that position; imageLayout holds one
        // child per photo in the row.
        return (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list))
                .findViewById(R.id.imageLayout);
    }

    /** A long press starts selecting; both photos of 2000 days are tapped. */
    private void selectBothOfTheFirstDay(ListView list) {
        // Position 3 is the row of a.jpg and b.jpg: item 0 is the day-2001 header, 1 the c.jpg
        // row, 2 the day-2000 header. This older day is listed second.
        ViewGroup day = row(list, 3);
        day.getChildAt(0).performLongClick();
        day.getChildAt(0).performClick();
        day.getChildAt(1).performClick();
    }

    @Test
    public void albumsListVideosFirstThenTheNewestAlbum() {
        GridView grid = (GridView) open().findViewById(R.id.gridview_bucket);
        // Three entries: the video entry plus one per photo folder, Trip and Old; the video in
        // DCIM/Trip does not add a fourth.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("All videos", albumName(grid, 0));
        assertEquals("Trip", albumName(grid, 1));
        assertEquals("Old", albumName(grid, 2));
    }

    @Test
    public void albumShowsItsPhotosByDayNewestFirstAndOpensOneInTheViewer() {
        GalleryActivity gallery = open();
        ListView list = openTrip(gallery);
        DateImageAdapter adapter = (DateImageAdapter) list.getAdapter();
        // Four items for Trip, newest day first: header for day 2001, row [c], header for day
        // 2000, row [a, b].
        assertEquals(4, adapter.getCount());
        assertEquals(DateImageAdapter.TYPE_DATE, adapter.getItemViewType(0));
        assertEquals(1, row(list, 1).getChildCount());
        assertEquals(DateImageAdapter.TYPE_DATE, adapter.getItemViewType(2));
        assertEquals(2, row(list, 3).getChildCount());
        // A plain click on c.jpg, with no selection started, opens the viewer; its intent carries
        // the photo as a file URI.
        row(list, 1).getChildAt(0).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(trip, "c.jpg")), viewer.getData());
    }

    @Test
    public void multiSelectDeleteRemovesRowsAndFilesAfterConfirming() {
        GalleryActivity gallery = open();
        ListView list = openTrip(gallery);
        selectBothOfTheFirstDay(list);
        gallery.mPhotoFragment.getView().findViewById(R.id.multi_delete_text).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // The deletion finishes on the looper after the confirm button, so the looper is idled
        // before files and rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(trip, "a.jpg").exists());
        assertFalse(new File(trip, "b.jpg").exists());
        assertTrue(new File(trip, "c.jpg").exists());
        // Only the images table is queried, with Trip as the path prefix, so the remaining count
        // is c.jpg alone; the video in the same folder lives in another table.
        assertEquals(1, cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " like ?", new String[] {trip + "/%"}, null).getCount());
        // Two items remain, the day-2001 header and its c.jpg row; the emptied day loses its
        // header too.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void multiSelectCollageHandsTheChosenPhotosToThePuzzle() {
        GalleryActivity gallery = open();
        ListView list = openTrip(gallery);
        selectBothOfTheFirstDay(list);
        gallery.mPhotoFragment.getView().findViewById(R.id.multi_collage_text).performClick();
        Intent puzzle = shadowOf(gallery).getNextStartedActivity();
        // The collage action names the puzzle activity by class and passes the two selected
        // photos' URIs under the extra read below; the gallery finishes after handing them on.
        assertEquals("com.ixvovo.ucomm.puzzle.PuzzleActivity", puzzle.getComponent().getClassName());
        Parcelable[] uris = puzzle.getParcelableArrayExtra("ucam.puzzle.IMAGES");
        assertEquals(2, uris.length);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void allVideosOpensTheTappedVideoTheViewerPlaysItAndASwipeGoesToTheNext() throws Exception {
        // Day 5 is older than v.mp4's day 10, so w.mp4 follows v.mp4 in the All videos list and is
        // the next item in the viewer.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(trip, "w.mp4"), 5 * DAY);
        GalleryActivity gallery = open();
        ((GridView) gallery.findViewById(R.id.gridview_bucket)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) gallery.mPhotoFragment.getView().findViewById(R.id.listview_image);
        // Row 1 holds the newest video, v.mp4, the first item after the day-10 header.
        row(list, 1).getChildAt(0).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // The viewer is built from the intent the gallery started, as the system would launch it.
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        assertEquals(new File(trip, "v.mp4").getPath(), viewer.getCurrentItem().getFilePath());
        VideoView video = (VideoView) viewer.findViewById(R.id.viewimage_video);
        assertTrue(video.isPlaying());
        // VideoView keeps its player in a private field; that player's shadow reports the data
        // source it was given, which must be the file URI of v.mp4.
        MediaPlayer player = ReflectionHelpers.getField(video, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(Uri.fromFile(new File(trip, "v.mp4")).toString()),
                shadowOf(player).getDataSource());

        // A left swipe at y 200: down at x 250, five moves 40 px apart every 20 ms down to x 50,
        // then up at x 50 after 110 ms, a 200 px drag in 110 ms.
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        for (int i = 1; i <= 5; i++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 250 - 40 * i, 200, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 200, 0));
        // The swipe moves the viewer one item on, from v.mp4 to w.mp4.
        assertEquals(new File(trip, "w.mp4").getPath(), viewer.getCurrentItem().getFilePath());
    }
}
