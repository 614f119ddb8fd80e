/*
 * Lays out a top compound drawable and its text as one vertically centered block by shifting the
 * canvas before the normal draw. setGravity leaves vertical placement to that shift, and a window
 * focus change shrinks text wider than the view.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TextViewEx extends TextView {
	public TextViewEx(Context context) {
        super(context);
    }

	public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	@Override  
    protected void onDraw(Canvas canvas) {  
        Drawable[] drawables = getCompoundDrawables();  
        if (drawables != null) {  
            // Index 1 is the top drawable in left, top, right, bottom order.
            Drawable drawableTop = drawables[1];  
            if (drawableTop != null) {  
                // Center the top drawable and the text vertically as one block
                float textHeight = getPaint().getTextSize();
                float drawablePadding = getCompoundDrawablePadding();  
                float drawableHeight = drawableTop.getIntrinsicHeight();  
                float bodyHeight = textHeight + drawablePadding + drawableHeight;  
                // Height 200 with text size 30, padding 10 and a 60-pixel drawable gives a
                // 100-pixel body and a 50-pixel shift.
                canvas.translate(0, (getHeight() - bodyHeight)/2);  
            }  
        }  
        super.onDraw(canvas);  
    }

    @Override
    public void setGravity(int gravity) {
    	// Only exact values match: CENTER becomes horizontal centering, TOP and BOTTOM keep the
    	// current gravity, and combined values pass through.
    	switch (gravity) {
    	case Gravity.CENTER:
    		super.setGravity(Gravity.CENTER_HORIZONTAL);
    		break;
    	case Gravity.TOP:
    	case Gravity.BOTTOM:
    		break;
		default:
			super.setGravity(gravity);
			break;
		}
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    	// Shrink the text size so the text fits the view width
		if (getPaint().measureText(getText().toString()) > getWidth()
				&& getWidth() != 0) {
			// Size 40 measuring 300 pixels in a 240-pixel view becomes 40*240/300 - 4 = 28; zero
			// width before layout is skipped.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()
					* getWidth()
					/ getPaint().measureText(getText().toString()) - 4);
		}
    }
}
