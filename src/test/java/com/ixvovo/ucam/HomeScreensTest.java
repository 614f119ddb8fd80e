package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Test
    public void aboutScreenShowsTheVersionAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFullDialogActivity.class)
                .putExtra(MyFullDialogActivity.DIALOG_TYPE_SETTINGS, 2);
        MyFullDialogActivity about = Robolectric.buildActivity(MyFullDialogActivity.class, intent)
                .setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.about_us_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpPagerTellsItsListenerThePageShown() {
        HelpViewGroup help = new HelpViewGroup(RuntimeEnvironment.getApplication());
        help.addPage(new LinearLayout(help.getContext()), help.getContext());
        help.addPage(new LinearLayout(help.getContext()), help.getContext());
        final StringBuilder seen = new StringBuilder();
        help.setPageListener(new OnHelpPageListener() {
            @Override
            public void onPageChanged(int page, String swipeAnimationType) {
                seen.append(page).append(swipeAnimationType);
            }
        });
        help.scrollToPage(1, "1");
        assertEquals("11", seen.toString());
        assertEquals(1, help.currentPage);
    }
}
