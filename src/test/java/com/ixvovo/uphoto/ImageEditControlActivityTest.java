/*
 * Runs the photo editor with native graphics on an 80x40 JPEG, left half red and right half green,
 * opened with PictureDegree 90. The test adds the first stamp, drags it down and saves. The
 * MediaProvider is registered and storage mounted so the save can write a second file into
 * DCIM/Camera and insert one media row. JPEG is lossy, so pixel checks go through near rather than
 * exact equality.
 */
package com.ixvovo.uphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.mediaprovider.MediaProvider;
import com.ixvovo.ucam.R;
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
public class ImageEditControlActivityTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Each red, green and blue channel must differ by less than 40; alpha is ignored. This
     * tolerates JPEG artefacts in both the input and the saved file.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** The camera's shot opened at 90 degrees, a stamp added and dragged down, saved as a new image. */
    @Test
    public void opensTurnedAddsAndMovesStampAndSaves() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The save directory is set before the activity starts, so the saved copy lands beside the
        // original shot.
        StorageUtils.setImageDirectory(camera.getPath());
        // 80x40: red left half, green right half
        Bitmap shot = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(shot).drawRect(0, 0, 40, 40, red);
        File file = new File(camera, "shot.jpg");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The same action and class name that smart cut's OK uses, with the rotation, the file
        // path and the inner-source flag as extras.
        Intent intent = new Intent("android.intent.action.UGALLERY_EDIT").setClassName(
                RuntimeEnvironment.getApplication(), "com.ixvovo.uphoto.ImageEditControlActivity")
                .setDataAndType(Uri.fromFile(file), "image/*").putExtra("PictureDegree", 90)
                .putExtra("ImageFileName", file.getPath()).putExtra("extra_from_inner", true);
        ImageEditControlActivity activity = Robolectric.buildActivity(ImageEditControlActivity.class,
                intent).setup().get();
        View frame = activity.findViewById(R.id.uphoto_editor_layout);
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 400);

        activity.findViewById(R.id.uphoto_stamps).performClick();
        activity.findViewById(R.id.uphoto_stamp_1).performClick();
        assertEquals(1, WidgetCtrlTransList.getInstance().getCount());
        // turned picture 40x80 shown at 200x400 in the middle; the stamp is centred on it
        frame.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        touch(frame, MotionEvent.ACTION_DOWN, 200, 200);
        // A 100 px drag in the view is 20 px in the picture at scale 5, moving the stamp's centre
        // to picture (20,60).
        touch(frame, MotionEvent.ACTION_MOVE, 200, 300);
        touch(frame, MotionEvent.ACTION_UP, 200, 300);

        activity.findViewById(R.id.uphoto_save).performClick();
        assertTrue(activity.isFinishing());
        File[] files = camera.listFiles();
        // The original is kept and a new file is added, so saving does not overwrite the shot.
        assertEquals(2, files.length);
        // listFiles gives no order, so the saved file is taken as whichever one is not the
        // original.
        File saved = files[0].equals(file) ? files[1] : files[0];
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // Turning by 90 degrees swaps the sides, making 80x40 into 40x80. The red left half
        // becomes the top half, so (20,10) is red and (20,76) is green.
        assertEquals(40, result.getWidth());
        assertEquals(80, result.getHeight());
        assertTrue(near(Color.RED, result.getPixel(20, 10)));
        // At the stamp's new centre (20,60) the stamp's own colour shows.
        assertTrue(near(Color.rgb(255, 200, 0), result.getPixel(20, 60)));
        assertTrue(near(Color.GREEN, result.getPixel(20, 76)));
        // Red at (20,30), near the stamp's starting centre (20,40), shows the stamp was moved
        // rather than left behind.
        assertTrue(near(Color.RED, result.getPixel(20, 30)));
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // One row only, the saved image, because the original shot was written to disk without a
        // provider insert.
        assertEquals(1, c.getCount());
        c.close();
    }
}
