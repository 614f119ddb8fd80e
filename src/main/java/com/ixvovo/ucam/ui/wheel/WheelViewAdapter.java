package com.ixvovo.ucam.ui.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 * Any widget that will display wheel must have an adapter.
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer that is called when changes happen to the
	 * data used by this adapter. 
	 * @param observer the object that gets notified when the data set changes. 
	 */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via registerDataSetObserver.
     * @param observer the object to unregister. 
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Get the wheel view displayed at position. 
     * ConvertView is a View that was returned be previous getItemView calls.
     * If convertView is null (when wheel view is created), new wheel view should be created and returned.
     * Otherwise, convertView should be updated and returned. 
     * @param index The position of the item in the wheelView.
     * @param convertView The old wheel view to reuse, may be null
     * @param parent The parent that this wheel view will eventually be attached to.
     * @return A wheel view corresponding to the data at the specified position.
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Get the wheel empty view displayed at position.
     * @param convertView The old wheel view to reuse, may be null
     * @param parent The parent that this wheel view will eventually be attached to.
     * @return A wheel view corresponding to the data at the specified position.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Get the count of wheel items in wheelview.
     * @return The count of wheel items.
     */
    int getItemsCount();
}
