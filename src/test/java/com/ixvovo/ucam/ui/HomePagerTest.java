/*
 * Two tests. The first checks that UCamViewPager builds two pages, each with a top row and a
 * bottom row of ButtonEx tiles, fourteen tiles in all, and that clicking each tile reports its
 * module id to the listener. The second checks that VerticalTwoBtnDialog shows once for a given
 * tag in the given preferences, and that its confirm button runs the listener and closes the
 * dialog.
 */
package com.ixvovo.ucam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.dialog.VerticalTwoBtnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePagerTest {

    @Test
    public void twoPagesHoldTheFourteenTilesInOrderAndTapsReportTheirModule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UCamViewPager pager = new UCamViewPager(activity);
        activity.setContentView(pager);
        // Lets queued main-looper work run before the listener is set and the pages are read.
        ShadowLooper.idleMainLooper();
        final List<Integer> taps = new ArrayList<Integer>();
        pager.setOnModuleClickListener(new UCamViewPager.onModuleClickListener() {
            @Override
            public void onModuleClick(UCamViewPager.Item item) {
                taps.add(item.moduleId);
            }
        });
        // Sets the image and label of the tile for module 50, which the label check at index 5
        // below relies on.
        pager.setImageText(R.drawable.ic_mainact_item_treasure, R.string.text_module_duobao, 50);

        assertEquals(2, pager.getChildCount());
        List<String> labels = new ArrayList<String>();
        for (int page = 0; page < 2; page++) {
            for (int row : new int[] {R.id.layout_top, R.id.layout_bottom}) {
                // Each tile is a ButtonEx whose child at index 1 is the TextView holding its
                // label.
                ViewGroup tiles = (ViewGroup) pager.getChildAt(page).findViewById(row);
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    ButtonEx tile = (ButtonEx) tiles.getChildAt(i);
                    tile.performClick();
                    labels.add(((TextView) tile.getChildAt(1)).getText().toString());
                }
            }
        }
        // Tiles are visited page 0 top, page 0 bottom, page 1 top, page 1 bottom, so this fixes
        // both the ids and their order across the fourteen tiles.
        assertEquals("[37, 32, 41, 1, 49, 50, 33, 36, 5, 4, 16, 38, 48, 35]", taps.toString());
        // Index 5 is the sixth tile, module 50, which setImageText changed above.
        assertEquals(activity.getString(R.string.text_module_duobao), labels.get(5));
    }

    @Test
    public void verticalDialogShowsOncePerTagAndConfirmRunsThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("t", Context.MODE_PRIVATE);
        final List<String> calls = new ArrayList<String>();
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("confirm");
            }
        };
        // The same listener is passed for both buttons, so the list shows only how many times a
        // button ran it, not which one.
        VerticalTwoBtnDialog dialog = new VerticalTwoBtnDialog(activity, R.style.EventDialog, R.string.update_info,
                R.string.already_update, R.string.update_ok, R.string.update_cancel, confirm, confirm);
        dialog.showDialog(prefs, "push");
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.btn_vertical_button_confirm)).performClick();
        // A single confirm click both runs the listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("[confirm]", calls.toString());

        // Same preferences and the same "push" tag: the dialog has been shown for this tag once
        // already, so it stays hidden.
        dialog.showDialog(prefs, "push");
        assertFalse(dialog.isShowing());
    }
}
