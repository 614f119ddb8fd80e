/*
 * Renders the element's value as horizontal or vertical text, styled from the element's JSON:
 * orientation, font size, colour, family, style, shadow and an optional background colour. The
 * constructor reads these keys. load builds the text paint once and calls refreshTextArea, which
 * measures the block, asks calculatePosition for its top-left corner, and derives the baseline and
 * the padded background rectangle. draw then paints the background and the text. Subclasses
 * override refreshTextArea to add to the layout and depend on the protected fields it sets.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends Element {

    private static final String JSON_KEY_ORIENTATION = "orientation";
    private static final String JSON_KEY_FONT_SIZE = "font_size";
    private static final String JSON_KEY_FONT_COLOR = "font_color";
    private static final String JSON_KEY_FONT_FAMILY = "font_family";
    private static final String JSON_KEY_FONT_STYLE = "font_style";
    private static final String JSON_KEY_BG_COLOR= "bg_color";
    private static final String JSON_KEY_SHADDOW_RADIUS = "shaddow_radius";
    private static final String JSON_KEY_SHADDOW_COLOR = "shaddow_color";
    private static final String JSON_KEY_SHADDOW_DX = "shaddow_dx";
    private static final String JSON_KEY_SHADDOW_DY = "shaddow_dy";
    
    protected static final int ORIENTATION_H = 0;
    protected static final int ORIENTATION_V = 1;

    /**
     * Maps the JSON strings to Typeface style and orientation constants; "bold|italic" and
     * "italic|bold" both give BOLD_ITALIC.
     */
    private static final HashMap<String, Integer> FONT_STYLE_MAP = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> ORIENTATION_MAP = new HashMap<String, Integer>();
    static {
        FONT_STYLE_MAP.put("normal", Typeface.NORMAL);
        FONT_STYLE_MAP.put("bold", Typeface.BOLD);
        FONT_STYLE_MAP.put("italic", Typeface.ITALIC);
        FONT_STYLE_MAP.put("bold|italic", Typeface.BOLD_ITALIC);
        FONT_STYLE_MAP.put("italic|bold", Typeface.BOLD_ITALIC);
        ORIENTATION_MAP.put("horizontal", ORIENTATION_H);
        ORIENTATION_MAP.put("vertical", ORIENTATION_V);
    }

    protected int mOrietation = ORIENTATION_H;
    protected int mFontSize = 48;
    /**
     * Opaque white as ARGB, used when the JSON gives no font colour.
     */
    protected int mFontColor = 0xFFFFFFFF;
    protected String mFontFamily = null;
    protected int mFontStyle = Typeface.NORMAL;
    protected int mBgColor = Color.TRANSPARENT;
    protected int mShaddowRadius = 0;
    protected int mShaddowDx = 0;
    protected int mShaddowDy = 0;
    protected int mShaddowColor = Color.TRANSPARENT;
    
    /**
     * Filled by refreshTextArea and drawn only when mPntBg exists.
     */
    protected RectF mBgArea = null;
    protected Paint mPntText = null;
    protected Paint mPntBg = null;
    protected float mX = 0;
    protected float mY = 0;
    
    protected float mWidth = 0f;
    protected float mHeight = 0f;
    
    protected TextElement(SceneTemplate temp, int index) {
        super(temp, index);
        
        // Each key is optional and keeps its default when absent; a JSONException ends the
        // reading, so keys checked after the failing one keep their defaults.
        JSONObject jo = temp.getElementJSON(index);
        try {
            if (jo.has(JSON_KEY_ORIENTATION)) {
                String value = jo.getString(JSON_KEY_ORIENTATION);
                mOrietation = ORIENTATION_MAP.get(value);
            }
            if (jo.has(JSON_KEY_FONT_SIZE)) {
                mFontSize = jo.getInt(JSON_KEY_FONT_SIZE);
            }
            if (jo.has(JSON_KEY_FONT_COLOR)) {
                // Colours are read as ints, so the JSON must hold each ARGB colour as a number.
                mFontColor = jo.getInt(JSON_KEY_FONT_COLOR);
            }
            if (jo.has(JSON_KEY_FONT_FAMILY)) {
                mFontFamily = jo.getString(JSON_KEY_FONT_FAMILY);
            }
            if (jo.has(JSON_KEY_FONT_STYLE)) {
                String value = jo.getString(JSON_KEY_FONT_STYLE);
                mFontStyle = FONT_STYLE_MAP.get(value);
            }
            if (jo.has(JSON_KEY_SHADDOW_RADIUS)) {
                mShaddowRadius = jo.getInt(JSON_KEY_SHADDOW_RADIUS);
            }
            if (jo.has(JSON_KEY_SHADDOW_DX)) {
                mShaddowDx = jo.getInt(JSON_KEY_SHADDOW_DX);
            }
            if (jo.has(JSON_KEY_SHADDOW_DY)) {
                mShaddowDy = jo.getInt(JSON_KEY_SHADDOW_DY);
            }
            if (jo.has(JSON_KEY_SHADDOW_COLOR)) {
                mShaddowColor = jo.getInt(JSON_KEY_SHADDOW_COLOR);
            }
            // The background paint is created only when bg_color is present, so draw paints no
            // background otherwise.
            if (jo.has(JSON_KEY_BG_COLOR)) {
                mBgColor = jo.getInt(JSON_KEY_BG_COLOR);
                mPntBg = new Paint();
                mPntBg.setColor(mBgColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void load() {
        // mPntText also marks that loading happened, so the paint, typeface and layout are built
        // only once.
        if (mPntText == null) {
            mPntText = new Paint();
            mPntText.setColor(mFontColor);
            mPntText.setTextSize(mFontSize);
            mPntText.setShadowLayer(mShaddowRadius, mShaddowDx, mShaddowDy, mShaddowColor);
            // With a family, the template's font file is loaded and given the requested style;
            // without one, the system default in that style is used.
            Typeface font = mFontFamily != null
                    ? Typeface.create(mTemp.getTypeface(mFontFamily), mFontStyle)
                    : Typeface.defaultFromStyle(mFontStyle);
            mPntText.setTypeface(font);
            refreshTextArea();
        }
    }
    
    protected void refreshTextArea() {
        if (mOrietation == ORIENTATION_H) {
            // Horizontal text is the measured width by one font size; vertical text stacks one
            // character per font size, e.g. 5 characters at 48 give a 48x240 block.
            mWidth = mPntText.measureText(mValue);
            mHeight = mFontSize;
        } else {
            mWidth = mFontSize;
            mHeight = mFontSize * mValue.length();
        }
        PointF pos = calculatePosition(mWidth, mHeight);
        
        mX = pos.x;
        // ascent is negative, so subtracting it puts the baseline the ascent height below the
        // block top and the glyph tops at pos.y.
        mY = pos.y - mPntText.getFontMetrics().ascent;
        
        // The background reaches a third of the font size past each side of the block, e.g. 16 px
        // at size 48.
        float padding = mFontSize / 3f;
        mBgArea = new RectF(
                pos.x - padding, 
                pos.y - padding, 
                pos.x + mWidth + padding, 
                pos.y + mHeight + padding);
    }

    @Override
    public void draw(Canvas c) {
        load();
        if (mPntBg != null) {
            c.drawRect(mBgArea, mPntBg);
        }
        
        if (mOrietation == ORIENTATION_H) { 
            c.drawText(mValue, mX, mY, mPntText);
        } else {
            // Each character is drawn in its own row, with baselines one font size apart down from
            // the first.
            for (int i = 0; i < mValue.length(); i++) {
                c.drawText(String.valueOf(mValue.charAt(i)), mX, mY + mFontSize * i, mPntText);
            }
        }
    }
}
