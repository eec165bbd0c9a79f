/*
 * Drives the AnalogFaceService engine as a watch host would and checks its output by counting
 * exact pixel colours in the frame it draws into. Styles reach the face either as data items put
 * on the data layer directly or through a Sync on the phone screens. Each test keeps the bitmap
 * from getFrame and reads it again after idling, so counts see the engine's latest draw. Further
 * tests cover the redraw timer per mode, the time zone and battery receivers, and whether
 * MainActivity is launched when no phone node reports the capability.
 */
package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {

    /**
     * Exact ARGB colours expected in a frame; a pixel counts only on an exact match, so only solid
     * areas of a part add to its count.
     */
    private static final int BG_1 = 0xFF1F3A93, BG_3 = 0xFF8B1E2D, BG_AMBIENT = 0xFF000000;
    private static final int TICKS_C1 = 0xFF9FB8FF, TICKS_C3 = 0xFFFFAAB5, TICKS_C1_AMBIENT = 0xFF808080;
    private static final int HOUR_3 = 0xFF00E5FF, SECOND_1 = 0xFFFF1744, DATE_3 = 0xFF3A0A12;

    private ServiceController<AnalogFaceService> controller;
    private CanvasWatchFaceService.Engine engine;

    /** The host starts the face on a round or square screen and shows it. */
    private Bitmap start(boolean round) {
        controller = Robolectric.buildService(AnalogFaceService.class).create();
        engine = controller.get().getEngine();
        engine.setSurface(320, 320, round);
        engine.setProperties(false, false);
        engine.setVisible(true);
        // Idles 50 ms of looper time so the first draw after becoming visible has happened before
        // the frame is returned.
        idle(50);
        return engine.getFrame();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        // Passing null resets the JVM default time zone, undoing the change made in the receivers
        // test.
        TimeZone.setDefault(null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scans every pixel for an exact match; a 320 by 320 frame has 102400 pixels, which the redraw
     * test uses to mean nothing was drawn.
     */
    private static int count(Bitmap frame, int color) {
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                n += frame.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Writes a config item with only the background and markers keys, as literal strings, at the
     * given path; the other parts are left out.
     */
    private static void put(String path, int bg, int markers) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putInt("BG_CHANGE_KEY", bg);
        request.getDataMap().putInt("MARKERS_CHANGE_KEY", markers);
        // The client is only built, never connected; a later test even passes null, so the data
        // API here does not need a connection.
        Wearable.DataApi.putDataItem(new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build(), request.asPutDataRequest());
    }

    private static void syncPredefined(int style) {
        PredefinedActivity phone = Phone.open(R.id.predefined_btn, PredefinedActivity.class);
        Phone.tap((RecyclerView) phone.findViewById(R.id.predefined_faces_recycler), style);
        phone.findViewById(R.id.sync_btn).performClick();
    }

    /**
     * getDeclaredField only sees fields declared on the exact runtime class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void drawsInteractiveAndAmbientFaceRoundAndSquare() {
        // The config is stored before the engine starts, so the face must pick it up when it
        // starts rather than from a change event.
        put("/analog_watch_face_config", 1, 1);
        Bitmap frame = start(true);
        assertTrue(count(frame, BG_1) > 10000);
        assertTrue(count(frame, TICKS_C1) > 5000);
        assertTrue(count(frame, SECOND_1) > 100);
        assertTrue(count(frame, 0xFFFFFFFF) > 500);

        // Ambient mode must drop the background colour and the second hand entirely and switch the
        // ticks to their ambient colour.
        engine.setAmbient(true);
        idle(50);
        assertEquals(0, count(frame, BG_1));
        assertEquals(0, count(frame, SECOND_1));
        assertTrue(count(frame, BG_AMBIENT) > 10000);
        assertTrue(count(frame, TICKS_C1_AMBIENT) > 5000);
        controller.destroy();

        // The square ticks hold more pixels (16688) than the round ones ever can (13028).
        Bitmap square = start(false);
        // Any count above 13028 can only come from the square ticks, so passing proves the square
        // drawable was chosen.
        assertTrue(count(square, TICKS_C1) > 13100);
    }

    @Test
    public void redrawsEachSecondOnlyWhileVisibleAndInteractive() {
        Bitmap frame = start(true);
        // Blanks the frame to 0 and lets a second of looper time pass; an interactive face must
        // redraw, leaving fewer than 1000 zero pixels.
        frame.eraseColor(0);
        idle(1000);
        assertTrue(count(frame, 0) < 1000);

        engine.setAmbient(true);
        idle(50);
        frame.eraseColor(0);
        idle(3000);
        // In ambient mode 3 s pass with no redraw, so every one of the 320 * 320 pixels stays 0;
        // only timeTick draws again.
        assertEquals(320 * 320, count(frame, 0));
        engine.timeTick();
        idle(50);
        assertTrue(count(frame, BG_AMBIENT) > 10000);

        engine.setAmbient(false);
        // Back to interactive but hidden: visibility alone must stop the timer, so again nothing
        // is drawn in 3 s.
        engine.setVisible(false);
        idle(50);
        frame.eraseColor(0);
        idle(3000);
        assertEquals(320 * 320, count(frame, 0));
    }

    @Test
    public void syncOnThePhoneChangesTheFace() {
        // Syncs position 0 on the phone before the face starts, then position 2 while it runs; the
        // running face must switch to style 3's background, ticks, hour hand and date without
        // restarting.
        syncPredefined(0);
        Bitmap frame = start(true);
        assertTrue(count(frame, BG_1) > 10000);

        syncPredefined(2);
        idle(50);
        assertEquals(0, count(frame, BG_1));
        assertTrue(count(frame, BG_3) > 10000);
        assertTrue(count(frame, TICKS_C3) > 5000);
        assertTrue(count(frame, HOUR_3) > 100);
        assertTrue(count(frame, DATE_3) > 1000);
    }

    @Test
    public void storedStyleIsAppliedOnConnectAndPartialOrOtherItemsChangeOnlyTheirParts() {
        put("/analog_watch_face_config", 3, 1);
        Bitmap frame = start(true);
        assertTrue(count(frame, BG_3) > 10000);
        assertTrue(count(frame, TICKS_C1) > 5000);

        // A different path must be ignored: its background 1 and markers 3 would otherwise change
        // both counts.
        put("/other_config", 1, 3);
        idle(50);
        assertTrue(count(frame, BG_3) > 10000);
        assertTrue(count(frame, TICKS_C1) > 5000);

        // An item with only the markers key must change the ticks and keep the stored background
        // 3.
        PutDataMapRequest markersOnly = PutDataMapRequest.create("/analog_watch_face_config");
        markersOnly.getDataMap().putInt("MARKERS_CHANGE_KEY", 3);
        Wearable.DataApi.putDataItem(null, markersOnly.asPutDataRequest());
        idle(50);
        assertTrue(count(frame, BG_3) > 10000);
        assertTrue(count(frame, TICKS_C3) > 5000);
    }

    @Test
    public void receiversFollowVisibilityAndPassTimeZoneAndBattery() throws Exception {
        start(true);
        Application app = RuntimeEnvironment.getApplication();
        Object face = field(engine, "watchFace");

        // The JVM default zone is changed first, since the broadcast only signals a change; the
        // face's calendar must then report that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // A level of 42 on a scale of 100 must give batteryPercent 42.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        idle(50);
        assertEquals("Pacific/Kiritimati", ((Calendar) field(face, "calendar")).getTimeZone().getID());
        assertEquals(42, ((AnalogWatchFace) face).batteryPercent);

        // Once hidden, the receivers are unregistered: the level 7 broadcast is not seen,
        // batteryPercent stays 42, and the application has no receivers left.
        engine.setVisible(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 7).putExtra("scale", 100));
        idle(50);
        assertEquals(42, ((AnalogWatchFace) face).batteryPercent);
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void missingPhoneAppStartsMainActivityOncePerEngine() {
        start(true);
        // With no phone node reporting verify_remote_wear_app, starting the face launches
        // MainActivity from the service.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A hide and show on the same engine must not launch it again; null means nothing further
        // was started.
        engine.setVisible(false);
        engine.setVisible(true);
        idle(50);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void phoneWithTheAppStartsNothing() {
        // A node registered under the capability tells the face a connected phone has the app; it
        // is unregistered in finally so later tests see no such node.
        Node phone = new Node("phone-1", "Phone");
        Wearable.CapabilityApi.registerNode("verify_remote_wear_app", phone);
        try {
            start(true);
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            Wearable.CapabilityApi.unregisterNode("verify_remote_wear_app", phone);
        }
    }
}
