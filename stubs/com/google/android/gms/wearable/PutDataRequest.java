/*
 * Stand-in for Google Play services' Wearable PutDataRequest: a DataMap to be put under a path.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
