package com.ixvovo.ucam.ui.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter: keeps the registered observers and tells them when the data changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    /**
     * Created on the first registration; null means no observer was ever added.
     */
    private List<DataSetObserver> datasetObservers;

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // With null, WheelView makes its own blank row.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are allowed; an observer added twice hears each change twice.
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * Tells the observers that the data changed, so the wheel rebuilds its rows.
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // Observers are called in the order they registered.
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }
}
