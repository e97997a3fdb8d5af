/*
 * Gives wheel adapters a shared default: no view for positions outside the data, and a list of
 * DataSetObservers that subclasses notify when their data changes or becomes invalid.
 */
package com.velrotro.mizone.game.drinking.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the wheel adapters: no empty item, and the observer list.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    /**
     * Created on the first registration, so null means nothing has registered yet and the notify
     * methods do nothing.
     */
    private List<DataSetObserver> datasetObservers;

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // Returning null makes WheelView draw nothing in the slots before the first or after the
        // last item of a non-cyclic wheel.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are kept, so an observer registered twice is told twice.
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            // remove drops only the first match of a duplicated observer.
            datasetObservers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                // Observers are called in the order they registered.
                observer.onChanged();
            }
        }
    }

    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
