/*
 * Runs the puzzle screen end to end with native graphics. Three solid 60x40 JPEGs are passed in as
 * file URIs and shown in the grid view. The test then switches to the free view, drags one picture
 * and saves. The MediaProvider is registered and external storage is mounted, so the save can
 * write into DCIM/Camera and insert a media row. Both views are measured and laid out at 360x360
 * by hand, so child positions are fixed numbers the asserts can check.
 */
package com.ixvovo.ucomm.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.mediaprovider.MediaProvider;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.puzzle.PuzzleItem;
import com.ixvovo.ucam.puzzle.free.FreePuzzleView;
import com.ixvovo.ucam.puzzle.grid.GridPuzzleView;
import com.ixvovo.ucam.utils.StorageUtils;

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
public class PuzzleActivityTest {

    /**
     * Writes a solid bitmap of the given size and colour as a quality-95 JPEG and returns its file
     * URI. The directory must already exist.
     */
    static Uri jpeg(File dir, String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return Uri.fromFile(f);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 360, 360);
    }

    /**
     * Sends a single-pointer event whose down time equals its event time, with no meta state.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Three pictures in the grid, switched to free with a picture dragged, saved as a new image. */
    @Test
    public void gridThenFreeDragThenSave() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File in = new File(Environment.getExternalStorageDirectory(), "DCIM/In");
        in.mkdirs();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The save directory is set before the activity starts, so the saved file lands where
        // camera.list() later counts it.
        StorageUtils.setImageDirectory(camera.getPath());
        Uri[] uris = {jpeg(in, "a.jpg", Color.RED, 60, 40), jpeg(in, "b.jpg", Color.GREEN, 60, 40),
                jpeg(in, "c.jpg", Color.BLUE, 60, 40)};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putExtra("ucam.puzzle.IMAGES", uris);
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        GridPuzzleView grid = (GridPuzzleView) activity.findViewById(R.id.puzzle_grid_view);
        // Pictures load asynchronously; this polls for up to about 2 s (200 rounds of 10 ms),
        // idling the main looper each time.
        for (int i = 0; i < 200 && !grid.isInitialized(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(grid);
        // two cells in the first row, the third spans the second row
        assertEquals(3, grid.getChildCount());
        // The cells leave gaps: the first is 178 wide while the second starts at 181, and the
        // full-width cell is 358, 2 less than 360.
        assertEquals(178, grid.getChildAt(0).getWidth());
        assertEquals(181, grid.getChildAt(1).getLeft());
        assertEquals(358, grid.getChildAt(2).getWidth());
        assertEquals(181, grid.getChildAt(2).getTop());

        activity.findViewById(R.id.puzzle_tab_free).performClick();
        FreePuzzleView free = (FreePuzzleView) activity.findViewById(R.id.puzzle_free_view);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        layout(free);
        assertEquals(3, free.getChildCount());
        // the first picture starts on the first cell's centre; a drag moves it by the finger's path
        touch(free, MotionEvent.ACTION_DOWN, 90, 90);
        touch(free, MotionEvent.ACTION_MOVE, 140, 120);
        touch(free, MotionEvent.ACTION_UP, 140, 120);
        PuzzleItem dragged = free.getSelectedItem();
        // (30,20) is the centre of the 60x40 source picture, so mapping it through the image
        // matrix gives where that centre is drawn, expected within 1 px of the finger's end.
        float[] centre = {30, 20};
        dragged.getImageMatrix().mapPoints(centre);
        assertEquals(140, centre[0], 1);
        assertEquals(120, centre[1], 1);
        // Hit testing at the drop point finds the same item, so an item's hit area follows its
        // matrix.
        assertTrue(free.findChildAt(140, 120) == dragged);

        // Nothing is idled or awaited after the click, so the file and the media row must exist
        // once performClick returns.
        activity.findViewById(R.id.puzzle_save).performClick();
        String[] saved = camera.list();
        assertEquals(1, saved.length);
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // Exactly one row, because the input JPEGs were only written to disk and never inserted
        // into the provider.
        assertEquals(1, c.getCount());
        c.close();
    }
}
