/*
 * Drives the smart-cut screen with native graphics. A 400x400 blue picture with a 160x160 yellow
 * square in the middle is placed in CropImageBitmapConstant before the activity starts, a short
 * pen stroke is drawn on it, and holding the review button shows the cut result. Long work runs
 * behind a wait dialog, so awaitJob polls until that dialog is gone. The second test clears the
 * shared picture to check the screen with nothing to cut.
 */
package com.ixvovo.ucomm.smartcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartCutActivityTest {
    /**
     * An exact colour, because the asserts compare pixels for equality, so the cut must keep the
     * square's pixels unchanged.
     */
    private static final int YELLOW = Color.rgb(240, 220, 40);

    /** Waits for the background job behind the wait dialog. */
    private static void awaitJob() throws InterruptedException {
        // Returns at once if no dialog exists or it is already hidden; otherwise it waits up to
        // about 3 s.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A pen stroke on the yellow square cuts out the square; OK opens the editor. */
    @Test
    public void strokeGivesCutAndOkOpensEditor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 60, 200));
        Paint paint = new Paint();
        paint.setColor(YELLOW);
        new Canvas(picture).drawRect(120, 120, 280, 280, paint);
        // The activity reads the picture from this static holder, so it must be set before
        // buildActivity.
        CropImageBitmapConstant.setCropBitmap(picture);
        SmartCutActivity activity = Robolectric.buildActivity(SmartCutActivity.class,
                new Intent().putExtra("idphoto_type", 3)).setup().get();
        awaitJob();
        View cut = ((LinearLayout) activity.findViewById(R.id.editor_rl)).getChildAt(0);
        // Fitting the square 400x400 picture into at most 200x300 scales it by 0.5 to 200x200,
        // hence the height of 200.
        cut.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        cut.layout(0, 0, cut.getMeasuredWidth(), cut.getMeasuredHeight());
        assertEquals(200, cut.getHeight());

        // At half scale the stroke from (90,100) to (110,100) covers picture points (180,200) to
        // (220,200), inside the square that spans 120 to 280.
        touch(cut, MotionEvent.ACTION_DOWN, 90, 100);
        touch(cut, MotionEvent.ACTION_MOVE, 110, 100);
        touch(cut, MotionEvent.ACTION_UP, 110, 100);
        awaitJob();

        View review = activity.findViewById(R.id.review_button);
        touch(review, MotionEvent.ACTION_DOWN, 1, 1);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.review_image_view))
                .getDrawable()).getBitmap();
        // (200,200) and (130,270) lie inside the square and stay yellow; (100,200), just left of
        // it, and (20,20) in the corner must turn white.
        assertEquals(YELLOW, shown.getPixel(200, 200));
        assertEquals(YELLOW, shown.getPixel(130, 270));
        assertEquals(Color.WHITE, shown.getPixel(100, 200));
        assertEquals(Color.WHITE, shown.getPixel(20, 20));
        touch(review, MotionEvent.ACTION_UP, 1, 1);

        // OK must start the editor by class name with the edit action, carrying idphoto_type 3
        // through from the incoming intent.
        activity.findViewById(R.id.idphoto_smart_cut_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixvovo.uphoto.ImageEditControlActivity", next.getComponent().getClassName());
        assertEquals("android.intent.action.UGALLERY_EDIT", next.getAction());
        assertEquals(3, next.getIntExtra("idphoto_type", 0));
    }

    /** With no picture to cut, a press on review leaves the screen open and shows nothing. */
    @Test
    public void reviewWithoutPictureKeepsTheScreen() {
        // Clears any picture left in the static holder by the other test.
        CropImageBitmapConstant.clear();
        SmartCutActivity activity = Robolectric.buildActivity(SmartCutActivity.class).setup().get();
        View review = activity.findViewById(R.id.review_button);
        touch(review, MotionEvent.ACTION_DOWN, 1, 1);
        // The review image stays GONE while the button is held, and no exception is thrown.
        assertEquals(View.GONE, activity.findViewById(R.id.review_image_view).getVisibility());
        touch(review, MotionEvent.ACTION_UP, 1, 1);
    }
}
