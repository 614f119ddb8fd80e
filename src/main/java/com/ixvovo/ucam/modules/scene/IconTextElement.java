/*
 * Adds an optional bitmap, named by the element's "icon" JSON key, to a text element. The icon
 * goes to the left of the text when horizontal and above it when vertical. load fetches the bitmap
 * before the parent builds its paint, because the parent's load calls the overridden
 * refreshTextArea, and that needs the icon size to lay out the combined block. draw paints the
 * parent's background and text first and then the icon over them.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

public class IconTextElement extends TextElement {

    private static final String JSON_KEY_ICON = "icon";
    /**
     * Stays null when the JSON has no "icon" key or reading it fails, and then the element lays
     * out and draws like plain text.
     */
    private String mIconName = null;
    
    private Bitmap mIconBitmap = null;
    private float mIconX = 0;
    private float mIconY = 0;
    
    protected IconTextElement(SceneTemplate temp, int index) {
        super (temp, index);
        
        JSONObject jo = temp.getElementJSON(index);
        try {
            if (jo.has(JSON_KEY_ICON)) {
                mIconName = jo.getString(JSON_KEY_ICON);
            }
        } catch (JSONException e) {
            // the element is kept without an icon
        }
    }
    
    @Override
    public void load() {
        // mPntText is null only before the parent's first load, so the icon is fetched once and is
        // in place when super.load runs refreshTextArea.
        if (mPntText == null) {
            if (mIconName != null) {
                mIconBitmap = mTemp.getImage(mIconName);
            }
        }
        super.load();
    }
    
    @Override
    protected void refreshTextArea() {
        int iconWidth = 0;
        int iconHeight = 0;
        // Both the icon-to-text gap and the background margin are a third of the font size, e.g.
        // 16 for the default 48; with no icon the gap stays 0.
        float padding = mFontSize / 3f;
        float iconDist = 0f;
        if (mIconBitmap != null) {
            iconWidth = mIconBitmap.getWidth();
            iconHeight = mIconBitmap.getHeight();
            iconDist = padding;
        }
        if (mOrietation == ORIENTATION_H) {
            mWidth = iconWidth + mPntText.measureText(mValue) + iconDist;
            mHeight = Math.max(iconHeight, mFontSize);
            
        } else {
            mWidth = Math.max(iconWidth, mFontSize);
            mHeight = mFontSize * mValue.length() + iconHeight + iconDist;
        }
        
        PointF pos = calculatePosition(mWidth, mHeight);
        
        if (mOrietation == ORIENTATION_H) {
            // h is half the height difference between icon and text line: a 60 px icon with 48 px
            // text gives h = 6, so the text moves down 6; a 30 px icon gives h = -9, so the icon
            // moves down 9 instead.
            float h = (iconHeight - mFontSize) / 2f;
            mIconX = pos.x;
            mIconY = pos.y + (h < 0f ? -h : 0);
            mX = pos.x + iconWidth + iconDist;
            mY = pos.y - mPntText.getFontMetrics().ascent
                    + (h > 0 ? h : 0);
        } else {
            // Same centring across the width: the narrower of icon and one character column is
            // shifted right by half the difference.
            float h = (iconWidth - mFontSize) /2f;
            mIconX = pos.x + (h < 0f ? -h : 0);
            mIconY = pos.y;
            mX = pos.x + (h > 0 ? h : 0);
            // The vertical text starts below the icon plus the gap, with the baseline moved down
            // by the ascent as in the parent.
            mY = pos.y - mPntText.getFontMetrics().ascent + iconHeight + iconDist;
        }
        
        mBgArea = new RectF(
                pos.x - padding, 
                pos.y - padding, 
                pos.x + mWidth + padding, 
                pos.y + mHeight + padding);
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mIconBitmap != null) {
            canvas.drawBitmap(mIconBitmap, mIconX, mIconY, null);
        }
    }
    
    @Override
    public void recycle() {
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }
}
