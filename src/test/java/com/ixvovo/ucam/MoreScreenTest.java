/*
 * Walks the More screen's card carousel: each card, tapped in place, starts an activity carrying
 * its own ucam-module number, and a right-to-left drag moves on to the next card. The carousel's
 * private mArrayText and mCurrentIndex are read by reflection so that the shown title can be
 * matched against the entry at the current index. finger builds each gesture as raw touch events
 * sent through the activity, then lets the main looper run long enough for any scroll to settle.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.ugallery.ui.activity.GalleryActivity;
import com.ixvovo.ucam.ui.MorePageContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The More screen, started by intent, in English. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenTest {
    /**
     * Assigned by the test before finger is called, since finger dispatches its events through
     * this activity.
     */
    private MoreActivity more;

    /** A finger on the cards: down at fromX, moved to toX, up. */
    private void finger(View cards, float fromX, float toX) {
        int[] at = new int[2];
        cards.getLocationInWindow(at);
        // Events use window coordinates, so x offsets are added to the cards' left edge and y sits
        // at their vertical middle.
        float y = at[1] + cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + toX, y, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        // One second of looper time lets the carousel finish its scroll or tap handling before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachCardOpensItsOwnTargetAndADragPastTheLastStaysThere() {
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        MorePageContentView cards = (MorePageContentView) more.findViewById(R.id.centerview);
        TextView title = (TextView) more.findViewById(R.id.tv_item_title);
        String[] texts = ReflectionHelpers.getField(cards, "mArrayText");
        int[] names = {R.string.text_module_qrcode, R.string.text_module_gaoxiao,
                R.string.text_module_collage, R.string.text_edit_action};
        // Expected ucam-module values in card order; -1 is also the default passed to getIntExtra,
        // so the last card passes whether it sends -1 or no extra at all.
        int[] modules = {35, 36, 5, -1};
        float w = cards.getWidth();
        for (int i = 0; i < names.length; i++) {
            assertEquals(more.getString(names[i]), title.getText().toString());
            assertEquals(more.getString(names[i]), texts[(Integer) ReflectionHelpers.getField(cards, "mCurrentIndex")]);
            // Down and up at the same middle x, which the carousel takes as a tap on the current
            // card.
            finger(cards, w / 2, w / 2);
            Intent target = shadowOf(more).getNextStartedActivity();
            assertEquals(modules[i], target.getIntExtra("ucam-module", -1));
            if (i == 3) {
                assertEquals(GalleryActivity.class.getName(), target.getComponent().getClassName());
            }
            // A drag from 90% to 10% of the width moves one card on; after the last card it must
            // stay on the last, as checked below.
            finger(cards, w * 0.9f, w * 0.1f);
        }
        assertEquals(more.getString(R.string.text_edit_action), title.getText().toString());
    }
}
