/*
 * Holds the elements of one template and passes drawing, saving, taps and recycling to them in
 * template order. Elements are built on the first draw or save, each bound to the view set
 * beforehand. recycle drops them so the next draw builds them again.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Canvas;
import android.view.View;

public class Scene {

    // the fixed size of result image -- 4:3
    public static final int WIDTH = 720;
    public static final int HEIGHT = 960;
    
    private SceneTemplate mTemp = null;
    private Element[] mElements = null;
    private View mView = null;
    public Scene(SceneTemplate temp) {
        mTemp = temp;
    }
    
    public void setView(View v) {
        mView = v;
    }
    
    /**
     * setView must be called before the first load, because each element receives mView only when
     * it is created.
     */
    public void load() {
        if (mElements == null) {
            int count = mTemp.getElementCount();
            mElements = new Element[count];
            for (int i = 0; i < count; i++) {
                mElements[i] = Element.createElement(mTemp, i);
                mElements[i].setView(mView);
            }
        }
    }
    
    /**
     * Before the first load there are no elements and every tap returns false; otherwise the first
     * element in template order that handles the tap stops the search.
     */
    public boolean handleTapUp(float x, float y) {
        if (mElements != null) {
            for (Element e : mElements) {
                if (e.handleTapUp(x, y)) return true;
            }
        }
        return false;
    }
    
    public void draw(Canvas canvas) {
        load();
        for (Element e : mElements) {
            e.draw(canvas);
        }
    }
    
    public void save(Canvas canvas) {
        load();
        for (Element e : mElements) {
            e.save(canvas);
        }
    }
    
    public void recycle() {
        if (mElements != null) {
            for (Element e : mElements) {
                e.recycle();
            }
            // Clearing the array makes the next draw or save create fresh elements from the
            // template.
            mElements = null;
        }
    }
}
