package com.ixvovo.ucam.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base container for puzzle layouts whose children are all PuzzleItem; subclasses choose the
 * layout through setCount() and create children through addImage().
 */
public abstract class PuzzleView extends ViewGroup {
    protected Puzzle puzzle = Puzzle.EMPTY;
    protected PuzzleItem selectedItem = null;
    protected boolean mInitialized = false;

    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Children are paired by index, so this view must hold at least as many children as the
     * source, or getChildAt returns null and syncFrom fails.
     */
    public void syncChildren(PuzzleView from) {
    	if(!mInitialized || !from.mInitialized) {
    		return;
    	} else {
    		for(int i = 0; i < from.getChildCount(); i++) {
    			this.getChildAt(i).syncFrom(from.getChildAt(i));
    		}
    	}
    }

    /**
     * Set the specified item as the currently selected item.
     * 
     * @param item the item to be selected
     */
    public void setSelectedItem(PuzzleItem item) {
        if(item != selectedItem) {
            if(selectedItem != null) {
                selectedItem.setSelected(false);
            }
            if(item != null) {
                item.setSelected(true);
            }
            selectedItem = item;
        }
    }

    /**
     * Load the specified array of image URIs into this PuzzleView.
     * 
     * @param uris the array of image URIs
     * @param listener a listener handed to the loading task
     */
    public void loadImages(Uri[] uris, PuzzleLoadListener listener) {
        // Loading happens once per view; after initialization, further calls are ignored.
        if(!mInitialized) {
            // The layout is fixed from the URI count before the asynchronous task adds any image.
            setCount(uris.length);
            new PuzzleLoadTask(this, listener).execute(uris);
        }
    }

    /**
     * Set the number of images to display in this PuzzleView.
     * 
     * This is called before any images are added. The
     * image count should thus dictate the puzzle layout.
     * 
     * @param imageCount the number of images to be added to this PuzzleView
     */
    protected abstract void setCount(int imageCount);

    @Override
    public PuzzleItem getChildAt(int index) {
        return (PuzzleItem)super.getChildAt(index);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Views that are not PuzzleItem are silently dropped, which keeps every child castable in
        // getChildAt.
        if(child instanceof PuzzleItem) {
            super.addView(child, index, params);
        }
    }

    /**
     * Capture the current view as a bitmap.
     * 
     * @param width desired bitmap width in pixels
     * @param height desired bitmap height in pixels
     * @param fit whether to scale to fit within the desired dimensions
     * @return resultant bitmap
     */
    public Bitmap captureBitmap(int width, int height, boolean fit) {
        // Scales map view pixels to bitmap pixels, e.g. a 400x300 view captured at 800x900 gives
        // scaleX 2.0 and scaleY 3.0.
        float scaleX = (float)width / this.getWidth();
        float scaleY = (float)height / this.getHeight();
        
        if(fit) {
            // Determine scale ratio
            float scale = Math.min(scaleX, scaleY);
            // With fit, the smaller scale is used for both axes so the aspect ratio is kept; in
            // the example, 2.0 gives an 800x600 bitmap.
            scaleX = scale;
            scaleY = scale;
            
            // Calculate adjusted bitmap dimensions
            width = (int)(scale * this.getWidth());
            height = (int)(scale * this.getHeight());
        }
        
        // Create bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        // Apply scaling
        Matrix matrix = canvas.getMatrix();
        matrix.setScale(scaleX, scaleY);
        canvas.setMatrix(matrix);
        
        // Draw view
        this.draw(canvas);
        return bitmap;
    }

    /**
     * Initialize this PuzzleView from another source.
     * 
     * @param from PuzzleView from which to initialize
     */
    public void initFrom(PuzzleView from) {
        // Copies only from an initialized source into an uninitialized target, so repeat calls add
        // no duplicate children.
        if(!mInitialized && from.mInitialized) {
            setCount(from.getChildCount());
            for(int i = 0; i < from.getChildCount(); i++) {
                // Every source child must hold a BitmapDrawable, otherwise this cast fails.
                addImage(((BitmapDrawable)from.getChildAt(i).getDrawable()).getBitmap());
            }
            mInitialized = true;
        }
    }

    /**
     * Add an image bitmap to this PuzzleView.
     * 
     * Subclasses must eventually call addView() in order for the image to
     * be added.
     * 
     * @param bitmap the image to add
     */
    public abstract PuzzleView addImage(Bitmap bitmap);

    /**
     * Returns whether this PuzzleView is initialized.
     * 
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Resets this PuzzleView to the default layout state.
     * 
     */
    public void reset() {
        // Restores the puzzle's default state and clears each child's scroll offset before layout
        // is requested again.
        puzzle.prepare();
        for(int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        this.requestLayout();
    }

    /**
     * Returns the currently selected PuzzleItem.
     * 
     */
    public PuzzleItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Find the PuzzleItem containing the coordinates specified.
     * 
     * @param x X coordinate of point to find
     * @param y Y coordinate of point to find
     */
    public PuzzleItem findChildAt(int x, int y) {
        // Children are searched in index order and the first whose bounds contain the point wins;
        // null means none do.
        for(int i = 0, count = getChildCount(); i < count; i++) {
            PuzzleItem item = getChildAt(i);
            if(item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }
    
}
