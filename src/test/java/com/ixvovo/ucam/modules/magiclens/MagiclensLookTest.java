/*
 * Checks two things against the application's resources. Every texture named by a shipped .fs
 * effect that needs one must decode, and more than 100 must have been checked. The category bar
 * must report only taps that change the category.
 */
package com.ixvovo.ucam.modules.magiclens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.ui.MagiclenCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagiclensLookTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Picking a lens uploads its textures: every one of every shipped effect must decode. */
    @Test
    public void everyEffectTextureDecodes() throws Exception {
        int checked = 0;
        for (String name : app.getAssets().list("magiclens")) {
            // Skips non-shader files and effects that need no resource texture.
            if (!name.endsWith(".fs") || !FilterResInfo.isNeedResourceTexture(name)) continue;
            for (int id : FilterResInfo.getDrawableID(name)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at stored size, without density scaling.
                options.inScaled = false;
                assertNotNull(name, BitmapFactory.decodeResource(app.getResources(), id, options));
                checked++;
            }
        }
        // Guards against the loop passing by checking nothing.
        assertTrue(checked > 100);
    }

    /** Module 1's category bar reports a tapped category, and not the one already shown. */
    @Test
    public void categoryTapReportsNewCategoryOnly() {
        MagiclenCategory bar = new MagiclenCategory(app);
        final List<Integer> changes = new ArrayList<Integer>();
        bar.setOnCategoryChangedListener(new MagiclenCategory.OnCategoryChangedListener() {
            @Override
            public void onCategoryChanged(int index) {
                changes.add(index);
            }
        });
        // Tapping cate1 first reports nothing, because it is the category already shown. The cate2
        // and cate0 taps then report 2 and 0.
        bar.findViewById(R.id.cate1).performClick();
        bar.findViewById(R.id.cate2).performClick();
        bar.findViewById(R.id.cate0).performClick();
        assertEquals("[2, 0]", changes.toString());
    }
}
