/*
 * Runs PromoWall against three kinds of server, chosen through the promo.server system property:
 * the local stub server, nothing on the port, and a socket that accepts but never answers. The
 * tests check the loaded list and featured app with their store links, the empty-list text when
 * loading fails, and that the loading dialog closes when the activity is destroyed mid-load.
 * stopServer resets the server and the property after each test.
 */
package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordania.watch.face.template2.promotion.PromoWall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    private Process server;

    /**
     * Clears the property as well so one test's URL cannot leak into the next; server stays null
     * in tests that never start one.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.destroyForcibly();
        }
        System.clearProperty("promo.server");
    }

    @Test
    public void listsOtherAppsAndFeaturedAppAndOpensTheirLinks() throws Exception {
        server = PromoServer.start();
        System.setProperty("promo.server", "http://localhost:" + PromoServer.PORT + "/");
        PromoWall wall = Phone.open(R.id.more_apps_btn, PromoWall.class);
        RecyclerView list = wall.findViewById(R.id.promo_recycler);
        // Polls up to 200 times, 50 ms apart (about 10 s), running the main looper each time,
        // until the list has an adapter, or fails.
        Phone.waitFor(() -> list.getAdapter() != null);

        // Four catalog rows, the one linking to this package left out.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
        assertEquals("Purple Watch Face", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());

        // Tapping the second row opens its store page as a VIEW intent; the row's title is then
        // checked to confirm which app position 1 holds.
        Phone.tap(list, 1);
        Intent opened = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.green.watch.face", opened.getDataString());
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.latestAppTitle);
        assertEquals("Green Watch Face", title.getText().toString());

        // The featured app's button opens its own store link, apart from the list.
        wall.findViewById(R.id.one_app_button).performClick();
        assertEquals("market://details?id=com.example.purple.watch.face", shadowOf(wall).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverDownShowsEmptyListText() {
        // Nothing is started on the port here, so the load fails and the screen must fall back to
        // the empty-list text with both the list and the featured app hidden.
        System.setProperty("promo.server", "http://localhost:" + PromoServer.PORT + "/");
        PromoWall wall = Phone.open(R.id.more_apps_btn, PromoWall.class);
        View empty = wall.findViewById(R.id.emptyListText);
        Phone.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_app).getVisibility());
    }

    @Test
    public void leavingWhileTheListLoadsClosesTheLoadingDialog() throws Exception {
        // A server that takes the connection and never answers keeps the list loading.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free port; the try closes the socket when the test
            // ends.
            System.setProperty("promo.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<PromoWall> controller = Robolectric.buildActivity(PromoWall.class).setup();
            // The loading dialog is shown during setup, so it is the latest dialog right after
            // setup returns.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Destroying while the request still hangs must dismiss the dialog rather than leave
            // it showing.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }
}
