/*
 * Shows images as freely placed, overlapping items over the whole view, positioned by per-item
 * specs from a FREE-type Puzzle. The base class calls setCount before any image is added, then
 * addImage once per bitmap. Each image becomes a FreePuzzleItem with a MATRIX scale type. onLayout
 * gives every item the full view area, so where an image appears depends on its spec, not on its
 * bounds. Touches go to the selected item through a single FreeTouchHandler, and selecting an item
 * raises it above the others. reset re-prepares the puzzle and reapplies the specs.
 */
package com.ixvovo.ucam.puzzle.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.puzzle.Puzzle;
import com.ixvovo.ucam.puzzle.PuzzleItem;
import com.ixvovo.ucam.puzzle.PuzzleLayout;
import com.ixvovo.ucam.puzzle.PuzzleView;

public class FreePuzzleView extends PuzzleView {
    /**
     * One handler lives as long as the view, and every touch is forwarded to it along with the
     * selected item.
     */
    private FreeTouchHandler touchHandler = new FreeTouchHandler();

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreePuzzleView(Context context) {
        super(context);
    }
    
    private void applyPuzzleLayout() {
        for(int i = 0, count = getChildCount(); i < count; i++) {
            // This cast holds for items created by addImage; a different PuzzleItem added through
            // addView would fail here.
            FreePuzzleItem item = (FreePuzzleItem)getChildAt(i);
            item.setSpec(puzzle.getItemInfo(i));
            item.invalidate();
        }
    }

    @Override
    public void setSelectedItem(PuzzleItem item) {
        super.setSelectedItem(item);
        if(selectedItem != null) {
            // bringToFront moves the item to the end of the child order, so it is drawn last and
            // appears on top of any items it overlaps.
            selectedItem.bringToFront();
        }
    }

    @Override
    public void setCount(int count) {
        // The count is clamped to the range 2 to 9: for example 1 becomes 2, 12 becomes 9 and 5
        // stays 5. onLayout only places as many children as the resulting layout has entries.
        count = Math.min(9, Math.max(2, count));
        puzzle = Puzzle.create(Puzzle.Type.FREE, count).prepare();
    }
    
    public void setBackgroundFromFile(String filename) {
    	// A null filename leaves the current background unchanged.
    	if(filename != null) {
	    	Bitmap bitmap = BitmapFactory.decodeFile(filename, CameraUtil.createDecodeOptions());
	    	this.setBackgroundDrawable(new BitmapDrawable(bitmap));
    	}
    }

    @Override
    public PuzzleView addImage(Bitmap bitmap) {
        PuzzleItem item = new FreePuzzleItem(getContext());
        item.setImageBitmap(bitmap);
        item.setScaleType(ImageView.ScaleType.MATRIX);
        this.addView(item);
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        PuzzleLayout layout = puzzle.getLayout();
        int count = this.getChildCount();
        
        // Each item receives the whole view, in this view's own coordinates; children past the
        // layout's length get no layout.
        for(int i = 0; i < layout.length() && i < count; i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no selected item the event is not consumed, so it is left for other handlers.
        return (selectedItem != null
                ? touchHandler.onTouch(selectedItem, event)
                : false);
    }

    @Override
    public PuzzleItem findChildAt(int x, int y) {
    	// Check current PuzzleItem first since a point
    	// can be in multiple bounds
    	if(selectedItem != null && ((FreePuzzleItem)selectedItem).contains(x, y)) {
    		return selectedItem;
    	} else {
	        for(int i = 0, count = this.getChildCount(); i < count; i++) {
	            FreePuzzleItem item = (FreePuzzleItem)getChildAt(i);
	            if(item.contains(x, y)) {
	                return item;
	            }
	        }
	        return null;
    	}
    }
    
    public void offsetChildren(int offsetX, int offsetY) {
    	// Every item is shifted by the same amount, which keeps their relative placement.
    	for(int i = 0, count = this.getChildCount(); i < count; i++) {
    		FreePuzzleItem child = (FreePuzzleItem)this.getChildAt(i);
    		child.offset(offsetX, offsetY);
    	}
    }

	@Override
	public void reset() {
        // Unlike the base reset, children are not scrolled back to the origin; each one gets its
        // prepared spec again.
        puzzle.prepare();
        applyPuzzleLayout();
        this.requestLayout();
	}
}
