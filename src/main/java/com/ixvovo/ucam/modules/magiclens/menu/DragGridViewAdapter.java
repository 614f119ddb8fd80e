package com.ixvovo.ucam.modules.magiclens.menu;

import android.widget.BaseAdapter;

/**
 * Drag grid view adapter 
 */
public abstract class DragGridViewAdapter extends BaseAdapter {
    /**
     * Check function for dragging item 
     */
    public abstract boolean checkBeforeDragItem(int position);
    
    /**
     * Exchange items data
     */
    public abstract void exchangeItem(int dragPosition, int dropPosition);
}
