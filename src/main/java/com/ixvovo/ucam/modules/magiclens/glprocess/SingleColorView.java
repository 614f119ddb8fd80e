package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;

/**
 * Marker of the colour picked for the single colour effect; SingleColorUIInfo moves it through
 * its RelativeLayout parameters. It shows only while that effect is on.
 */
public class SingleColorView extends ImageView {

    public SingleColorView(Context context) {
        super(context);
    }

    public SingleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the image is skipped. A background set on the view is still drawn, and an effect
        // change shows up only after the next invalidate.
        if (FilterResInfo.FILTER_TYPE_SINGLECOLOR.equals(
                MagiclensGlRenderData.getInstance().getCurrentEffectType())) {
            super.onDraw(canvas);
        }
    }
}
