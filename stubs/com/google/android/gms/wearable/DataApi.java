/*
 * Stand-in for Google Play services' Wearable DataApi: keeps each put item under its path and
 * tells every added listener on the main thread, as the data layer does between phone and watch.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Play services, putDataItem returns nothing rather than a PendingResult for the put, and
 * every method ignores its client argument; a listener removed before its posted event runs never
 * hears it.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized void putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.path, request.dataMap);
        items.put(request.path, item);
        Handler handler = new Handler(Looper.getMainLooper());
        for (final DataListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        DataEvent event = new DataEvent(DataEvent.TYPE_CHANGED, item);
                        listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    }
                }
            });
        }
    }

    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(items.values()));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }
}
