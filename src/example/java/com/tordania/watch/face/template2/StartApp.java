/*
 * Runs the phone app and the watch face inside Robolectric from start to finish and saves what
 * each screen draws. start launches the promo file server and points the promo.server system
 * property at it, then runPhoneAndFace opens each screen the way a user would, from MainActivity's
 * buttons, writing a PNG to target/ and printing a line for each. settle sleeps in real time and
 * advances the main looper between steps, so background loads and posted work finish before a
 * bitmap is taken. One watch face engine is drawn before and after a predefined style is synced,
 * so both pairs of images come from the same engine.
 */
package com.tordania.watch.face.template2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the program in its host, Robolectric: the promo server, the phone app from MainActivity
 * with each of its four screens, and the watch face before and after a Sync. Writes a PNG of each
 * screen to target/ and prints what each showed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Returns only once the server accepts connections on PromoServer.PORT, or throws, in
        // which case there is nothing to stop.
        Process server = PromoServer.start();
        try {
            // Set before the promo wall is opened below, so its list comes from the local server
            // started above.
            System.setProperty("promo.server", "http://localhost:" + PromoServer.PORT + "/");
            runPhoneAndFace();
        } finally {
            // Runs even when a screen throws, so the Python server process does not keep holding
            // the port for the next run.
            server.destroyForcibly();
        }
    }

    private void runPhoneAndFace() throws Exception {
        // setupActivity takes MainActivity through create, start and resume so its buttons are
        // live; this one instance launches every later screen.
        Activity main = Robolectric.setupActivity(MainActivity.class);
        shot(main.getWindow().getDecorView(), "main");
        System.out.println("MainActivity: four buttons (predefined styles, customize, more apps, info)");

        Activity predefined = open(main, R.id.predefined_btn);
        RecyclerView styles = predefined.findViewById(R.id.predefined_faces_recycler);
        shot(predefined.getWindow().getDecorView(), "predefined");
        System.out.println("PredefinedActivity: " + styles.getAdapter().getItemCount() + " styles");

        Activity customize = open(main, R.id.customize_btn);
        RecyclerView backgrounds = customize.findViewById(R.id.backgrounds_recycler);
        shot(customize.getWindow().getDecorView(), "customize_background");
        System.out.println("CustomizeBgActivity: " + backgrounds.getAdapter().getItemCount() + " backgrounds");

        Activity promo = open(main, R.id.more_apps_btn);
        RecyclerView apps = promo.findViewById(R.id.promo_recycler);
        View empty = promo.findViewById(R.id.emptyListText);
        // Polls in 50 ms steps, at most 100 times (about 5 s), until the list gets an adapter or
        // the empty-list text shows; if neither happens the loop just ends and the screenshot
        // shows whatever is there.
        for (int i = 0; i < 100 && apps.getAdapter() == null && empty.getVisibility() != View.VISIBLE; i++) {
            settle(50);
        }
        // An extra second for the rows' images and layout after the list arrives.
        settle(1000);
        shot(promo.getWindow().getDecorView(), "more_apps");
        StringBuilder listed = new StringBuilder();
        // Only rows laid out as children are read, which can be fewer than the adapter's item
        // count; with no adapter the loop does not run and the line lists nothing.
        for (int i = 0; apps.getAdapter() != null && i < apps.getChildCount(); i++) {
            listed.append(' ').append(((TextView) apps.getChildAt(i).findViewById(R.id.latestAppTitle)).getText()).append(';');
        }
        System.out.println("PromoWall: apps:" + listed + " featured: "
                + ((TextView) promo.findViewById(R.id.one_app_title)).getText()
                + (empty.getVisibility() == View.VISIBLE ? " (empty-list text shown)" : ""));

        main.findViewById(R.id.info_btn).performClick();
        // DialogInfo is shown, not started as an activity, so it is fetched from ShadowDialog
        // instead of from the next started intent.
        Dialog info = ShadowDialog.getLatestDialog();
        shot(info.getWindow().getDecorView(), "info");
        System.out.println("DialogInfo: " + ((TextView) info.findViewById(R.id.dialog_info_title)).getText());
        info.dismiss();

        // Set up in the same order WatchFaceTest.start uses: a 320 by 320 round surface, then
        // properties, then visible.
        CanvasWatchFaceService.Engine face = Robolectric.buildService(AnalogFaceService.class).create().get().getEngine();
        face.setSurface(320, 320, true);
        face.setProperties(false, false);
        face.setVisible(true);
        shotFace(face, "before");

        // A fresh PredefinedActivity is opened for the sync; position 2 is the third style, hence
        // "style 3" in the printed line.
        predefined = open(main, R.id.predefined_btn);
        styles = predefined.findViewById(R.id.predefined_faces_recycler);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on the settle inside open having run layout first.
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        predefined.findViewById(R.id.sync_btn).performClick();
        System.out.println("PredefinedActivity: synced style 3");
        shotFace(face, "after_sync");
    }

    /**
     * Clicks the button on main, takes the intent main recorded, and builds the activity named in
     * it with that same intent so its extras arrive. If the click started nothing,
     * getNextStartedActivity returns null and this throws a NullPointerException.
     */
    private static Activity open(Activity main, int buttonId) throws Exception {
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle(1000);
        return activity;
    }

    /**
     * Writes two frames, interactive then ambient, and switches back to interactive at the end so
     * later drawing starts in the usual mode. Each mode change is followed by a settle so the
     * frame is redrawn before it is read.
     */
    private static void shotFace(CanvasWatchFaceService.Engine face, String name) throws IOException {
        settle(100);
        write(face.getFrame(), "face_interactive_" + name);
        face.setAmbient(true);
        settle(100);
        write(face.getFrame(), "face_ambient_" + name);
        face.setAmbient(false);
        settle(100);
        System.out.println("AnalogFaceService: wrote face_interactive_" + name + ".png and face_ambient_" + name + ".png");
    }

    /** Lets background work (image loading, downloads) finish and runs the main looper. */
    private static void settle(long ms) {
        // Works in whole 50 ms rounds: settle(1000) sleeps and idles 20 times, and a value that is
        // not a multiple of 50 is rounded up, so 120 gives three rounds.
        for (long waited = 0; waited < ms; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps going; each later sleep then throws at
                // once, so the remaining rounds only advance the looper.
                Thread.currentThread().interrupt();
            }
            // Advances the paused main looper's clock by the same 50 ms and runs what falls due,
            // so delayed posts fire as real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Draws the whole view tree into a bitmap of the view's size; a view not yet laid out has zero
     * size and Bitmap.createBitmap throws.
     */
    private static void shot(View view, String name) throws IOException {
        settle(200);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(bitmap, "screen_" + name);
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
