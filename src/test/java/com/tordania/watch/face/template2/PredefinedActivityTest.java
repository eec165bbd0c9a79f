/*
 * Checks the predefined styles screen: it lists six styles, a tap marks only the tapped row's
 * selector, and Sync saves that position under all four preference keys and the position plus one
 * under all four keys of the data layer item. storedConfig is shared with CustomizeFlowTest and
 * WatchFaceTest's flow; it reads the stored config back through the same data API the app writes
 * to.
 */
package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PredefinedActivityTest {

    @Test
    public void listShowsSixStyles() {
        PredefinedActivity activity = Phone.open(R.id.predefined_btn, PredefinedActivity.class);
        RecyclerView list = activity.findViewById(R.id.predefined_faces_recycler);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void tappedStyleIsMarkedAndSyncSendsIt() {
        PredefinedActivity activity = Phone.open(R.id.predefined_btn, PredefinedActivity.class);
        RecyclerView list = activity.findViewById(R.id.predefined_faces_recycler);
        // Tapping position 2 must show the selector on that row and hide it as GONE, not
        // INVISIBLE, on the others, checked here on row 0.
        Phone.tap(list, 2);
        assertEquals(View.VISIBLE, selector(list, 2).getVisibility());
        assertEquals(View.GONE, selector(list, 0).getVisibility());

        activity.findViewById(R.id.sync_btn).performClick();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // A predefined style sets all four parts at once: position 2 stores 2 under each
        // preference key and 3 under each config key.
        for (int key : new int[] {R.string.BACKGROUND_NUMBER, R.string.HANDS_NUMBER, R.string.MARKERS_NUMBER, R.string.WIDGETS_NUMBER}) {
            assertEquals(2, prefs.getInt(activity.getString(key), -1));
        }
        DataMap config = storedConfig(activity);
        for (int key : new int[] {R.string.BG_CHANGE_KEY, R.string.HANDS_CHANGE_KEY, R.string.MARKERS_CHANGE_KEY, R.string.GADGETS_CHANGE_KEY}) {
            assertEquals(3, config.getInt(activity.getString(key), -1));
        }

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static View selector(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.predefined_selector);
    }

    /** The /analog_watch_face_config item as the data layer holds it. */
    static DataMap storedConfig(android.content.Context context) {
        AtomicReference<DataMap> config = new AtomicReference<>();
        // The client is only built, never connected; the callback keeps the item whose URI path
        // matches, and if several match the last one wins.
        Wearable.DataApi.getDataItems(new GoogleApiClient.Builder(context).build()).setResultCallback(items -> {
            for (DataItem item : items) {
                if ("/analog_watch_face_config".equals(item.getUri().getPath())) {
                    config.set(DataMapItem.fromDataItem(item).getDataMap());
                }
            }
        });
        // Idles the main looper before reading so a callback delivered there has run; null means
        // no matching item was seen.
        Phone.idle();
        return config.get();
    }
}
