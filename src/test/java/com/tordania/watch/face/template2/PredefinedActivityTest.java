package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PredefinedActivityTest {

    @Test
    public void listShowsSixStyles() {
        PredefinedActivity activity = Robolectric.setupActivity(PredefinedActivity.class);
        RecyclerView list = activity.findViewById(R.id.predefined_faces_recycler);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
