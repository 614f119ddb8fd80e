package com.ixvovo.ucam.modules.scene;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One entry of a template's config: its type, its value (text, or an image name under the template
 * root) and where it stands on the 720x960 scene. "x" and "y" give the anchor point; "align" says
 * which point of the element sits on it ("left", "center" or "right", then "|" and "top", "center"
 * or "bottom"; "left|top" when absent).
 */
public abstract class Element {

    /**
     * Keys read from each element's config object; a missing key leaves the field's default below.
     */
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_VALUE = "value";
    private static final String JSON_KEY_X = "x";
    private static final String JSON_KEY_Y = "y";
    private static final String JSON_KEY_ALIGN = "align";

    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_ICON_TEXT = "icon_text";
    private static final String TYPE_WEATHER = "weather";
    private static final String TYPE_LOCATION = "location";

    /**
     * Fraction of the element's width (x words) or height (y words) from its left/top edge to its
     * align point.
     */
    private static final HashMap<String, Float> ALIGN_MAP = new HashMap<String, Float>();
    static {
        ALIGN_MAP.put("left", 0f);
        ALIGN_MAP.put("top", 0f);
        ALIGN_MAP.put("center", 0.5f);
        ALIGN_MAP.put("right", 1f);
        ALIGN_MAP.put("bottom", 1f);
    }

    protected SceneTemplate mTemp = null;
    protected String mValue = "";
    protected float mAnchorX = 0f;
    protected float mAnchorY = 0f;
    protected float mAlignX = 0f;
    protected float mAlignY = 0f;
    protected View mView = null;

    protected Element(SceneTemplate temp, int index) {
        mTemp = temp;
        JSONObject jo = temp.getElementJSON(index);
        try {
            if (jo.has(JSON_KEY_VALUE)) {
                mValue = jo.getString(JSON_KEY_VALUE);
            }
            if (jo.has(JSON_KEY_X)) {
                mAnchorX = (float) jo.getDouble(JSON_KEY_X);
            }
            if (jo.has(JSON_KEY_Y)) {
                mAnchorY = (float) jo.getDouble(JSON_KEY_Y);
            }
            if (jo.has(JSON_KEY_ALIGN)) {
                // split takes a regex, so the bar is escaped. A single word such as "center" is
                // used for both axes.
                String[] align = jo.getString(JSON_KEY_ALIGN).split("\\|");
                mAlignX = ALIGN_MAP.get(align[0]);
                mAlignY = ALIGN_MAP.get(align.length > 1 ? align[1] : align[0]);
            }
        } catch (JSONException e) {
            // Fields read before the failing key keep their values; the rest keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Builds the element of the type its config names; an unknown type gives null.
     */
    public static Element createElement(SceneTemplate temp, int index) {
        // optString gives "" when "type" is absent, so such an entry also yields null.
        String type = temp.getElementJSON(index).optString(JSON_KEY_TYPE);
        if (TYPE_IMAGE.equals(type)) {
            return new ImageElement(temp, index);
        } else if (TYPE_TEXT.equals(type)) {
            return new TextElement(temp, index);
        } else if (TYPE_ICON_TEXT.equals(type)) {
            return new IconTextElement(temp, index);
        } else if (TYPE_WEATHER.equals(type)) {
            return new WeatherElement(temp, index);
        } else if (TYPE_LOCATION.equals(type)) {
            return new LocationElement(temp, index);
        }
        return null;
    }

    public void setView(View v) {
        mView = v;
    }

    /**
     * The top-left corner of a width x height box whose align point sits on the anchor.
     */
    protected PointF calculatePosition(float width, float height) {
        // Example: anchor (360, 100), align "center|bottom", box 200x50 gives top-left (260, 50).
        return new PointF(mAnchorX - width * mAlignX, mAnchorY - height * mAlignY);
    }

    /**
     * True when the element takes the tap (scene coordinates).
     */
    public boolean handleTapUp(float x, float y) {
        // By default an element takes no taps.
        return false;
    }

    public abstract void draw(Canvas canvas);

    /**
     * Draws the element into the saved picture.
     */
    public void save(Canvas canvas) {
        // By default the saved picture shows the element as it is drawn on screen.
        draw(canvas);
    }

    public void recycle() {
    }
}
