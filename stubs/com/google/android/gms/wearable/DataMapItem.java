/*
 * Stand-in for Google Play services' Wearable DataMapItem: reads the DataMap of a DataItem.
 */
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.dataMap.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
