/*
 * Stand-in for Google Play services' Wearable DataItemBuffer: the items that getDataItems found.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem> {

    private final List<DataItem> items;

    DataItemBuffer(Collection<DataItem> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
