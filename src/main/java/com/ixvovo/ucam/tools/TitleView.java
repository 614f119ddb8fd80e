/*
 * Turns a title string into a glyph-outline path and draws it filled and, for index 0, with a
 * stroke underneath. configure reads size and colors from a ViewAttributes, scales the size by
 * display density and hands off to layoutText. layoutText builds the path, cuts titles that are
 * too wide, pads the path and moves it to the origin, and sets an optional vertical gradient.
 * onMeasure sizes the view to the padded bounds, so configure must run before the first measure or
 * draw.
 */
package com.ixvovo.ucam.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import com.ixvovo.ucam.download.center.TypefaceLoader;

/**
* The TitleView draws a title text as a path, with an optional stroke and
* gradient, styled according to the attributes. It is resizeable.
*/
public class TitleView extends View {

    private Path textPath = null;
    private Paint textPaint = null;
    private Paint strokePaint = null;
    private Context mContext;
    private RectF bounds = null;
    private float density;
    private int maxWidth;
    private int mIndex;
    private boolean limitWidth;

    public TitleView(Context context) {
        super(context);
        mContext = context;
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Only index 0 creates strokePaint, and onDraw strokes only for index 0, so the two stay
     * paired. maxWidth is 84 scaled by density, e.g. 168 at density 2.
     */
    public void configure(ViewAttributes vAttrs, String strAttrs, boolean isLimitWidth, int index) {
        limitWidth = isLimitWidth;
        mIndex = index;
        density = DisplayInfo.getInstance().getDensity();
        maxWidth = (int) (84 * density);
        if (textPath != null) {
            textPath.reset();
        }
        // create text path
        textPath = new Path();

        if (textPaint != null) {
            textPaint.reset();
        }
        // create text painter
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int   strokeColor   = 0;
        int   textColor   = 0;
        float textSize    = 42f;
        int   gradientColor = 0;
        int strokeWidth = 0;

        String sValue;
        sValue = vAttrs.getTextSize();
        if (sValue != null && sValue.length() > 0) {
            // An empty size keeps the default 42, then density scales it: 42 at density 2 becomes
            // 84 pixels.
            textSize = Float.parseFloat(sValue);
        }
        
        textSize = textSize * density;
        sValue = vAttrs.getColor();
        if (sValue != null && sValue.startsWith("#")) {
            textColor = Color.parseColor(sValue);
        }

        sValue = vAttrs.getGradientColor();
        if (sValue != null && sValue.startsWith("#")) {
            gradientColor = Color.parseColor(sValue);
        }

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(TypefaceLoader.getTypeface(mContext, vAttrs.getFontName()));
        
        if (index == 0) {
            if (strokePaint != null) {
                strokePaint.reset();
            }
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setTextAlign(Paint.Align.CENTER);
            
            sValue = vAttrs.getStrokeColor();
            if (sValue != null && sValue.startsWith("#")) {
                strokeColor = Color.parseColor(sValue);
            }
            
            sValue = vAttrs.getStrokeWidth();
            // parseInt throws NumberFormatException on an empty or non-integer stroke width, so
            // index 0 needs a numeric value.
            strokeWidth = Integer.parseInt(sValue);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        layoutText(strAttrs, textColor, gradientColor);
    }

    public void layoutText(String title, int color, int gradientColor) {
        textPath.setFillType(Path.FillType.WINDING);
        textPaint.getTextPath(title, 0, title.length(), 0f, 0f, textPath);

        bounds = new RectF();
        textPath.computeBounds(bounds, true);

        // Titles wider than the screen width minus 30 are cut. Characters are added while their
        // summed widths stay below the limit, and the character that crosses it is kept, so the
        // cut path can end slightly past the limit.
        int maxTextWidth = DisplayInfo.getInstance().getScreenWidth() - 15 * 2;
        if (bounds.width() > maxTextWidth) {
            float textWidth = .0f;
            int i = 0;
            StringBuilder strBuffer = new StringBuilder(); 
            do {
                strBuffer.append(String.valueOf(title.charAt(i)));
                textWidth += textPaint.measureText(String.valueOf(title.charAt(i)));
                i++;
            } while (textWidth < maxTextWidth);
            textPath.reset();
            String cutTitle = strBuffer.toString();
            textPaint.getTextPath(cutTitle , 0, cutTitle.length(), 0f, 0f, textPath);
            textPath.computeBounds(bounds, true);
        }

        // Padding of 2.5 per side grows width and height by 5; the offset then puts the padded
        // top-left corner at 0,0 so the path draws inside the measured area.
        bounds.inset(-2.5f, -2.5f);
        textPath.offset(-bounds.left, -bounds.top);

        float textHeight = bounds.height();
        // The gradient runs top to bottom from the text color to the gradient color over the
        // padded height; a gradient color of 0 clears any earlier shader.
        if (gradientColor != 0) {
            int[] colors = {color, gradientColor};
            LinearGradient shader = new LinearGradient(0, 0, 0, textHeight, colors, null, Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
        } else {
            textPaint.setShader(null);
        }
        requestLayout();
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndex == 0) {
            canvas.drawPath(textPath, strokePaint);
        }
        canvas.drawPath(textPath, textPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With limitWidth the width is clamped to maxWidth, e.g. 200-wide bounds at density 1.5
        // measure 126, without scaling the path. Sizes round up to whole pixels.
        if (limitWidth) {
            if (bounds.width() > maxWidth) {
                setMeasuredDimension(maxWidth, (int) FloatMath.ceil(bounds.height()));
            } else {
                setMeasuredDimension((int) FloatMath.ceil(bounds.width()), (int) FloatMath.ceil(bounds.height()));
            }
        } else {
            setMeasuredDimension((int) FloatMath.ceil(bounds.width()), (int) FloatMath.ceil(bounds.height()));
        }
    }
}
