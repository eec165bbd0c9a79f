/*
 * Walks the four customize steps, background, hands, markers and widgets, through the Phone
 * helpers, checking both previews after each pick and that earlier choices still show on later
 * steps. Sync must save the 0-based positions in shared preferences and the same choices plus one
 * in the data layer item read through PredefinedActivityTest.storedConfig. The other tests check
 * that a pick survives a stop and restart before Next, and that every drawable family named from a
 * style number exists for styles 1 to 6.
 */
package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeFlowTest {

    @Test
    public void fourStepsUpdatePreviewsAndSyncSendsEveryChoice() {
        CustomizeBgActivity bg = Phone.open(R.id.customize_btn, CustomizeBgActivity.class);
        Phone.tap(bg.findViewById(R.id.backgrounds_recycler), 2);
        // Position 2 is the third background; the preview is checked by its centre pixel, the same
        // colour WatchFaceTest uses as BG_3.
        assertEquals(0xFF8B1E2D, centre(bg, R.id.preview_square_bg));
        assertEquals(0xFF8B1E2D, centre(bg, R.id.preview_circle_bg));
        bg.findViewById(R.id.next_btn).performClick();

        // Phone.next fails unless Next started exactly this step; the background preview here must
        // still carry the colour picked on the previous step.
        CustomizeHandsActivity hands = Phone.next(bg, CustomizeHandsActivity.class);
        assertEquals(0xFF8B1E2D, centre(hands, R.id.preview_square_bg));
        Phone.tap(hands.findViewById(R.id.hands_recycler), 3);
        // Drawable names are 1-based: tapping position 3 shows hands_4_custom on both previews.
        assertEquals(resource("hands_4_custom"), resId(hands, R.id.preview_circle_hands));
        assertEquals(resource("hands_4_custom"), resId(hands, R.id.preview_square_hands));
        hands.findViewById(R.id.next_btn).performClick();

        CustomizeMarkersActivity markers = Phone.next(hands, CustomizeMarkersActivity.class);
        Phone.tap(markers.findViewById(R.id.markers_recycler), 1);
        // Markers have separate round and square drawables: position 1 gives ticks_c2 for the
        // circle preview and ticks_s2 for the square one.
        assertEquals(resource("ticks_c2"), resId(markers, R.id.preview_circle_markers));
        assertEquals(resource("ticks_s2"), resId(markers, R.id.preview_square_markers));
        markers.findViewById(R.id.next_btn).performClick();

        CustomizeWidgetsActivity widgets = Phone.next(markers, CustomizeWidgetsActivity.class);
        // The hands picked two steps back still show on the widgets step.
        assertEquals(resource("hands_4_custom"), resId(widgets, R.id.preview_circle_hands));
        Phone.tap(widgets.findViewById(R.id.widgets_recycler), 5);
        assertEquals(resource("date_interface_6"), resId(widgets, R.id.preview_circle_widgets));
        widgets.findViewById(R.id.sync_btn).performClick();

        // Preferences live in the file named after the package, mode 0 (private); the -1 default
        // makes a missing key fail.
        SharedPreferences prefs = widgets.getSharedPreferences(widgets.getPackageName(), 0);
        assertEquals(2, prefs.getInt(widgets.getString(R.string.BACKGROUND_NUMBER), -1));
        assertEquals(3, prefs.getInt(widgets.getString(R.string.HANDS_NUMBER), -1));
        assertEquals(1, prefs.getInt(widgets.getString(R.string.MARKERS_NUMBER), -1));
        assertEquals(5, prefs.getInt(widgets.getString(R.string.WIDGETS_NUMBER), -1));
        DataMap config = PredefinedActivityTest.storedConfig(widgets);
        // The data layer item holds each choice plus one: background 2 becomes 3, hands 3 becomes
        // 4, markers 1 becomes 2 and widgets 5 becomes 6.
        assertEquals(3, config.getInt(widgets.getString(R.string.BG_CHANGE_KEY), -1));
        assertEquals(4, config.getInt(widgets.getString(R.string.HANDS_CHANGE_KEY), -1));
        assertEquals(2, config.getInt(widgets.getString(R.string.MARKERS_CHANGE_KEY), -1));
        assertEquals(6, config.getInt(widgets.getString(R.string.GADGETS_CHANGE_KEY), -1));

        widgets.findViewById(R.id.back_btn).performClick();
        // Back must finish the last step; isFinishing turns true as soon as finish is called.
        assertTrue(widgets.isFinishing());
    }

    @Test
    public void pickSurvivesLeavingTheStepAndComingBackBeforeNext() {
        pickLeaveReturnAndNext(CustomizeBgActivity.class, R.id.backgrounds_recycler, R.string.BACKGROUND_NUMBER);
        pickLeaveReturnAndNext(CustomizeHandsActivity.class, R.id.hands_recycler, R.string.HANDS_NUMBER);
        pickLeaveReturnAndNext(CustomizeMarkersActivity.class, R.id.markers_recycler, R.string.MARKERS_NUMBER);
    }

    /**
     * Builds the step directly, picks position 4, takes the activity through pause, stop, restart,
     * start and resume as when the user leaves and returns, and only then presses Next; the stored
     * value must still be 4.
     */
    private static void pickLeaveReturnAndNext(Class<? extends Activity> step, int listId, int key) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(step).setup();
        Activity activity = controller.get();
        Phone.tap(activity.findViewById(listId), 4);
        controller.pause().stop().restart().start().resume();
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(4, activity.getSharedPreferences(activity.getPackageName(), 0).getInt(activity.getString(key), -1));
    }

    @Test
    public void everyDrawableBuiltByNameExists() {
        // Each pattern takes a style number from 1 to 6; a name with no drawable makes resource
        // return 0, and the failure message is the formatted name, such as hands_6_custom.
        String[] families = {"watch_bg_%d_0", "clock_%d_circle", "clock_%d_square", "hands_%d_custom",
                "widgets_%d_custom", "date_interface_%d", "ticks_c%d", "ticks_s%d", "ticks_c%d_ambient",
                "ticks_s%d_ambient", "hour_%d", "hour_%d_ambient", "min_%d", "min_%d_ambient", "sec_%d",
                "bolt_%d", "bolt_%d_ambient", "date_%d"};
        for (String family : families) {
            for (int style = 1; style <= 6; style++) {
                assertNotEquals(String.format(family, style), 0, resource(String.format(family, style)));
            }
        }
    }

    /**
     * Looks a drawable up by name in the app's package; getIdentifier returns 0 when there is
     * none.
     */
    private static int resource(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static int resId(android.app.Activity activity, int viewId) {
        ImageView view = activity.findViewById(viewId);
        // Compares by the resource id the shadow recorded when the drawable was created, since
        // each drawable is a new object.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int centre(android.app.Activity activity, int viewId) {
        // Reads the pixel at (width / 2, height / 2); the ImageView must hold a BitmapDrawable or
        // the cast throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
