package com.ixvovo.ucam.modules.scene;

/**
 * A text element the user changes: a tap inside its background area calls onClick, which sets the
 * new text.
 */
public abstract class EditElement extends TextElement {

    protected EditElement(SceneTemplate temp, int index) {
        super(temp, index);
    }

    protected abstract void onClick();

    @Override
    public boolean handleTapUp(float x, float y) {
        // A tap outside the background area, or before that area exists, returns false and is left
        // unhandled.
        if (mBgArea != null && mBgArea.contains(x, y)) {
            onClick();
            return true;
        }
        return false;
    }

    /**
     * Replaces the text; the area is laid out again when the element has been loaded.
     */
    public void setText(String text) {
        mValue = text;
        if (mPntText != null) {
            refreshTextArea();
        }
    }

    /**
     * Redraws the view the scene is shown in.
     */
    public void invalidate() {
        if (mView != null) {
            // postInvalidate may be called from any thread; the redraw happens on the UI thread.
            mView.postInvalidate();
        }
    }
}
