/*
 * Renders an analog watch face through an AnalogWatchFace object and keeps it themed from Wearable
 * data items. The inner Engine redraws either from a self-rescheduling handler tick or, when the
 * seconds_sweep string resource is "true", by requesting a new frame from every interactive draw.
 * While the face is visible, the engine holds time zone and battery receivers and a connected
 * GoogleApiClient. On connect it loads existing config items, listens for later changes, and
 * checks once for a node with the phone capability, opening MainActivity when none is found.
 */
package com.tordania.watch.face.template2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

public class AnalogFaceService extends CanvasWatchFaceService {
    private static final String TAG = "WEAR_CAPABILITY_TEST";
    private static final String WELCOME_MESSAGE = "Welcome to our Wear app!\n\n";
    /**
     * Logged when the capability lookup returns no node; it is built by prefixing the shared
     * welcome text.
     */
    private static final String MISSING_MESSAGE = WELCOME_MESSAGE + "You are missing the required phone app, please click on the button below to install it on your phone.\n";
    /**
     * The %s placeholder is filled with the chosen node's display name by String.format in
     * verifyNodeAndUpdateUI.
     */
    private static final String INSTALLED_MESSAGE = WELCOME_MESSAGE + "Mobile app installed on your %s!\n\nYou can now use MessageApi, DataApi, etc.";
    /**
     * Lives on the service, not the engine, so the once-only capability check is shared by every
     * engine the service creates; each engine's onCreate resets it to false, which allows one more
     * check per created engine.
     */
    boolean compatibilityCheckedOnce = false;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Wires the canvas engine to the Google API client lifecycle and the capability listener. The
     * onCreate call builds the collaborators (handler, watchFace, client, calendar) that every
     * later callback dereferences, so none of them may run before it.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            CapabilityApi.CapabilityListener{

        /**
         * Read once when the engine is constructed; it is the delay between handler-driven redraws
         * when the sweep mode is off.
         */
        private final long UPDATE_RATE_MS = getResources().getInteger(R.integer.update_rate_ms);
        /**
         * These flags mirror whether each receiver is currently registered, so register and
         * unregister calls can be repeated without calling the platform twice.
         */
        private boolean registeredTimeZoneReceiver = false;
        private boolean registeredBatteryReceiver = false;

        private static final String CAPABILITY_PHONE_APP = "verify_remote_wear_app";
        /**
         * Set from the capability result; null means no node advertising the capability was found,
         * which makes verifyNodeAndUpdateUI open MainActivity.
         */
        private Node mAndroidPhoneNodeWithApp;

        private AnalogWatchFace watchFace;
        private GoogleApiClient googleApiClient;
        private Calendar calendar;
        private Handler timeTick;
        /**
         * Each run requests a redraw and then schedules itself again after UPDATE_RATE_MS, but
         * only while visible and interactive. The chain therefore stops by itself in ambient mode
         * or when hidden, and startTimerIfNecessary restarts it.
         */
        private final Runnable timeRunnable = new Runnable() {
            @Override
            public void run() {
                onSecondTick();

                if (isVisible() && !isInAmbientMode()) {
                    timeTick.postDelayed(this, UPDATE_RATE_MS);
                }
            }
        };

        /**
         * Registered in onConnected, so it only sees changes made after the connection; items that
         * already exist are handled by onConnectedResultCallback.
         */
        private final DataApi.DataListener onDataChangedListener =
                new DataApi.DataListener() {
                    @Override
                    public void onDataChanged(DataEventBuffer dataEventBuffer) {
                        Log.v("GOOGLE_API_TEST", "onDataChangedListener");

                        Iterator<DataEvent> iterator = dataEventBuffer.iterator();
                        while (iterator.hasNext()) {
                            DataEvent event = iterator.next();
                            // Only changed items are applied; deletion events are skipped, so a
                            // deleted config item leaves the current theme in place.
                            if (event.getType() == DataEvent.TYPE_CHANGED) {
                                DataItem item = event.getDataItem();
                                processConfigurationFor(item);
                            }
                        }

                        // The buffer must be released after iteration, and the DataItems taken
                        // from it are not used past this point.
                        dataEventBuffer.release();

                        // A single redraw after all events are applied, so several changed keys in
                        // one batch cost one frame.
                        invalidate();
                    }
                };

        /**
         * Handles the one-off fetch of every stored data item after connecting, so the last saved
         * theme is applied even if nothing changes while connected.
         */
        private final ResultCallback<DataItemBuffer> onConnectedResultCallback =
                new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(@NonNull DataItemBuffer dataItems) {
                        Log.v("GOOGLE_API_TEST", "onConnectedResultCallback");

                        Iterator<DataItem> iterator = dataItems.iterator();
                        while (iterator.hasNext()) {
                            DataItem item = iterator.next();
                            processConfigurationFor(item);
                        }

                        // Released after every item has been processed, for the same reason as in
                        // onDataChanged.
                        dataItems.release();

                        invalidate();
                    }
                };

        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the engine's calendar in the system's current default zone after a time
                // zone broadcast.
                calendar.setTimeZone(TimeZone.getDefault());
            }
        };

        final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A default of -1 is used when the battery broadcast lacks either extra.
                int batteryLevel = intent.getIntExtra("level", -1);
                int batteryScale = intent.getIntExtra("scale", -1);
                // Float division before flooring gives the level as a floored percent of the scale.
                int batteryPercent = (int)Math.floor(100f * batteryLevel/batteryScale);

                Log.v("BATTERY_TEST", "onReceive");
                Log.v("BATTERY_TEST", "batteryLevel = " + batteryLevel);
                Log.v("BATTERY_TEST", "batteryScale = " + batteryScale);
                Log.v("BATTERY_TEST", "batteryPercent = " + batteryPercent);

                watchFace.setBatteryPercent(batteryPercent);
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // A default style built for this service; it is set before any drawing happens.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogFaceService.this).build());
            compatibilityCheckedOnce = false;

            // Used to animate time
            timeTick = new Handler(Looper.myLooper());
            // The handler tick is started only in non-sweep mode. In sweep mode, onDraw itself
            // keeps requesting frames instead.
            if (!getString(R.string.seconds_sweep).equals("true")) {
                startTimerIfNecessary();
            }

            // Customized watch face rendered here
            // Holds the default zone at creation; the receiver and onVisibilityChanged update its
            // zone later. The face draws with this calendar, so the new zone reaches the face.
            calendar = Calendar.getInstance();
            watchFace = new AnalogWatchFace(AnalogFaceService.this, calendar);

            // Connection to google services
            googleApiClient = new GoogleApiClient.Builder(AnalogFaceService.this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        /**
         * Returns whichever node the set's iterator yields last, and null for an empty set. The
         * choice therefore depends on the set's iteration order, not on any node property.
         */
        private Node pickBestNodeId(Set<Node> nodes) {
            Log.d("CAPABILITY_TEST", "pickBestNodeId(): " + nodes);
            Node bestNodeId = null;
            // Picks the last node in the set
            for (Node node : nodes) {
                bestNodeId = node;
            }
            return bestNodeId;
        }

        /**
         * Runs on the capability result. With a node it only logs the install message; without one
         * it starts MainActivity.
         */
        private void verifyNodeAndUpdateUI() {
            if (mAndroidPhoneNodeWithApp != null) {
                String installMessage = String.format(INSTALLED_MESSAGE, mAndroidPhoneNodeWithApp.getDisplayName());
                Log.d(TAG, installMessage);
            } else {
                // No node with the phone app capability was found
                Log.d(TAG, MISSING_MESSAGE);

                Intent dialogIntent = new Intent(AnalogFaceService.this, MainActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK,
                // because there is no calling activity task to join.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        }

        /**
         * Removing pending callbacks first guarantees at most one tick chain runs, however often
         * this is called. If the face is hidden or ambient, nothing is posted, which stops the
         * timer.
         */
        private void startTimerIfNecessary() {
            Log.v("TIME_TICK_TEST", "startTimerIfNecessary()");
            timeTick.removeCallbacks(timeRunnable);
            if (isVisible() && !isInAmbientMode()) {
                Log.v("TIME_TICK_TEST", "tick");
                timeTick.post(timeRunnable);
            }
        }

        /**
         * Called from timeRunnable on each handler tick.
         */
        private void onSecondTick() {
            invalidateIfNecessary();
        }

        /**
         * The visibility and ambient guard is repeated here because a tick already queued can
         * still run after the face changes state.
         */
        private void invalidateIfNecessary() {

            if (isVisible() && !isInAmbientMode()) {
                Log.v("SECOND_TEST", "seconds update "+Calendar.getInstance().get(Calendar.SECOND) + ", " + Calendar.getInstance().get(Calendar.MILLISECOND));
                invalidate();
            }
        }

        /**
         * Removes the data listener and disconnects when the client is connected or still
         * connecting; in any other state the call does nothing.
         */
        private void releaseGoogleApiClient() {
            if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
                Wearable.DataApi.removeListener(googleApiClient, onDataChangedListener);
                googleApiClient.disconnect();
            }
        }

        /**
         * Applies a theme from a config item. Items at any other path are ignored. Each known key
         * is handled on its own, so one item may update any subset of background, ticks, hands and
         * date styling. The int stored under a key selects drawables by name, with 1 used when the
         * key holds no int.
         */
        private void processConfigurationFor(DataItem item) {

            if ("/analog_watch_face_config".equals(item.getUri().getPath())) {
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

                if (dataMap.containsKey(getString(R.string.BG_CHANGE_KEY))) {

                    Log.v("GOOGLE_API_TEST", "bg selected theme: " + dataMap.getInt(getString(R.string.BG_CHANGE_KEY), 1));

                    ArrayList<Bitmap> wear_bg_bitmaps = new ArrayList<>();

                    // Decodes one bitmap per background slot. For example, theme 3 with two
                    // backgrounds per theme loads watch_bg_3_0 and watch_bg_3_1, in that order.
                    for (int j = 0; j < getResources().getInteger(R.integer.number_of_backgrounds_per_theme); j++) {
                        Log.v("BACKGROUND_TEST", "processConfigurationFor  watch_bg_" + dataMap.getInt(getString(R.string.BG_CHANGE_KEY), 1) + "_"+j);
                        wear_bg_bitmaps.add(BitmapFactory.decodeResource(getResources(),
                                getResources().getIdentifier("watch_bg_" + dataMap.getInt(getString(R.string.BG_CHANGE_KEY), 1) + "_"+j, "drawable", getPackageName())));
                    }
                    watchFace.setBackgroundImage(wear_bg_bitmaps);
                }

                if (dataMap.containsKey(getString(R.string.MARKERS_CHANGE_KEY))) {

                    Log.v("GOOGLE_API_TEST", "markers selected theme: " + dataMap.getInt(getString(R.string.MARKERS_CHANGE_KEY), 1));

                    // Theme 2, for example, resolves to ticks_c2, ticks_c2_ambient, ticks_s2 and
                    // ticks_s2_ambient, giving interactive and ambient variants for the round and
                    // square tick sets.
                    Bitmap marker_circle = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("ticks_c" + dataMap.getInt(getString(R.string.MARKERS_CHANGE_KEY), 1), "drawable", getPackageName()));
                    Bitmap marker_circle_ambient = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("ticks_c" + dataMap.getInt(getString(R.string.MARKERS_CHANGE_KEY), 1)+"_ambient", "drawable", getPackageName()));

                    Bitmap marker_square = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("ticks_s" + dataMap.getInt(getString(R.string.MARKERS_CHANGE_KEY), 1), "drawable", getPackageName()));
                    Bitmap marker_square_ambient = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("ticks_s" + dataMap.getInt(getString(R.string.MARKERS_CHANGE_KEY), 1)+"_ambient", "drawable", getPackageName()));

                    watchFace.setTicksImage(marker_circle, marker_circle_ambient, marker_square, marker_square_ambient);
                }

                if (dataMap.containsKey(getString(R.string.HANDS_CHANGE_KEY))) {

                    Log.v("GOOGLE_API_TEST", "hands selected theme: " + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1));

                    // The hand theme selects hour_N, min_N and sec_N plus bolt_N, each with an
                    // _ambient variant except the second hand. Theme 4, for example, gives hour_4,
                    // hour_4_ambient, and so on.
                    Bitmap hour_hand = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("hour" + "_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1), "drawable", getPackageName()));
                    Bitmap hour_hand_ambient = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("hour" + "_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1)+"_ambient", "drawable", getPackageName()));

                    watchFace.setHourHandImage(hour_hand, hour_hand_ambient);

                    Bitmap min_hand = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("min_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1), "drawable", getPackageName()));
                    Bitmap min_hand_ambient = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("min_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1)+"_ambient", "drawable", getPackageName()));

                    watchFace.setMinuteHandImage(min_hand, min_hand_ambient);

                    Bitmap sec_hand = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("sec_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1), "drawable", getPackageName()));

                    watchFace.setSecondHandImage(sec_hand);

                    Bitmap bolt = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("bolt_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1), "drawable", getPackageName()));
                    Bitmap bolt_ambient = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("bolt_" + dataMap.getInt(getString(R.string.HANDS_CHANGE_KEY), 1)+"_ambient", "drawable", getPackageName()));

                    watchFace.setBoltImage(bolt, bolt_ambient);
                }

                if (dataMap.containsKey(getString(R.string.GADGETS_CHANGE_KEY))) {
                    Log.v("GOOGLE_API_TEST", "gadgets selected theme: " + dataMap.getInt(getString(R.string.GADGETS_CHANGE_KEY), 1));
                    Typeface font;
                    int color_resource;
                    // Themes 1 to 6 each pick a matching text color and font asset. Any other
                    // value, such as 9, falls to theme 1's color and font, while the date bitmap
                    // below still uses the raw value, as date_9.
                    switch (dataMap.getInt(getString(R.string.GADGETS_CHANGE_KEY), 1)) {
                        case 1:
                            // Context.getColor(int) exists from API 23 (M); older releases go
                            // through the deprecated Resources.getColor(int).
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_1);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_1);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font1));
                            break;
                        case 2:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_2);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_2);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font2));
                            break;
                        case 3:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_3);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_3);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font3));
                            break;
                        case 4:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_4);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_4);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font4));
                            break;
                        case 5:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_5);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_5);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font5));
                            break;
                        case 6:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_6);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_6);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font6));
                            break;
                        default:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color_resource = getColor(R.color.date_text_color_1);
                            } else {
                                color_resource = getResources().getColor(R.color.date_text_color_1);
                            }
                            font = Typeface.createFromAsset(getAssets(), getString(R.string.font1));
                    }

                    // The date background is resolved from the same gadget value and handed to the
                    // face together with the text color and font.
                    Bitmap date = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("date_" + dataMap.getInt(getString(R.string.GADGETS_CHANGE_KEY), 1), "drawable", getPackageName()));

                    watchFace.setDateTextPaint(color_resource, font, date);
                }
            }
        }

        /**
         * The flag makes repeated calls harmless, since onVisibilityChanged may report visible
         * more than once without an unregister in between.
         */
        private void registerBatteryReceiver() {

            if (registeredBatteryReceiver) {
                return;
            }
            registeredBatteryReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            AnalogFaceService.this.registerReceiver(batteryReceiver, filter);
        }

        /**
         * Returning early when not registered matters because Context.unregisterReceiver throws
         * IllegalArgumentException for a receiver that is not registered.
         */
        private void unregisterBatteryReceiver() {

            if (!registeredBatteryReceiver) {
                return;
            }
            registeredBatteryReceiver = false;
            AnalogFaceService.this.unregisterReceiver(batteryReceiver);
        }

        /**
         * Same guard pattern as the battery receiver, tracked by its own flag.
         */
        private void registerTimeZoneReceiver() {

            if (registeredTimeZoneReceiver) {
                return;
            }
            registeredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogFaceService.this.registerReceiver(timeZoneReceiver, filter);
        }

        /**
         * Mirrors unregisterBatteryReceiver; the flag is cleared before the platform call.
         */
        private void unregisterTimeZoneReceiver() {
            if (!registeredTimeZoneReceiver) {
                return;
            }
            registeredTimeZoneReceiver = false;
            AnalogFaceService.this.unregisterReceiver(timeZoneReceiver);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Passes the screen shape to the face so it can choose between round and square
            // artwork.
            watchFace.setRound(insets.isRound());
            Log.v("WATCH_TEST", "watch is round: " + insets.isRound());
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            Log.v("AMBIENT_TEST", "PROPERTIES CHANGED!!!!");
            // Both device properties default to false when the bundle omits them.
            watchFace.setIsBurnInProtectionAndAmbient(properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false), properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false));
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);

            watchFace.draw(canvas, bounds);

            // In sweep mode each interactive frame schedules the next one, which gives continuous
            // second-hand motion. The chain stops on its own when the face is hidden or enters
            // ambient mode.
            if(getString(R.string.seconds_sweep).equals("true")) {
                if (isVisible() && !isInAmbientMode()) {
                    invalidate();
                }
            }
        }

        /**
         * The watch face framework calls this about once a minute, including in ambient mode,
         * where the handler tick is stopped; the invalidate keeps the ambient face current.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();

            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Receivers and the API client are held only while visible. Connecting here triggers
            // onConnected, which reloads the config items and may run the capability check.
            if (visible) {
                registerTimeZoneReceiver();
                registerBatteryReceiver();
                googleApiClient.connect();
                // Update time zone in case it changed while we weren't visible.
                calendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            } else {
                unregisterTimeZoneReceiver();
                unregisterBatteryReceiver();
                releaseGoogleApiClient();
            }
            // Runs after either branch, so the tick starts on becoming visible and
            // startTimerIfNecessary's removeCallbacks stops it on becoming hidden.
            if(!getString(R.string.seconds_sweep).equals("true")) {
                startTimerIfNecessary();
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Anti-aliasing is turned off in ambient mode and back on when interactive.
            watchFace.setAntiAlias(!inAmbientMode);
            watchFace.setIsAmbient(isInAmbientMode());
            invalidate();
            // Entering ambient cancels the handler tick, and leaving it restarts the tick; the
            // engine also redraws immediately so the style switch shows at once.
            if(!getString(R.string.seconds_sweep).equals("true")) {
                startTimerIfNecessary();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.v("WATCH_TEST", "onSurfaceChanged");
            // Forwards the new pixel size so the face can lay out for these dimensions.
            watchFace.surfaceChanged(width,height);
        }

        @Override
        public void onDestroy() {
            // Pending ticks are removed before the engine is torn down, so timeRunnable cannot
            // invalidate a destroyed engine.
            timeTick.removeCallbacks(timeRunnable);
            releaseGoogleApiClient();
            super.onDestroy();
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // The listener is added first, then existing items are fetched, so both stored
            // configuration and later edits reach processConfigurationFor.
            Wearable.DataApi.addListener(googleApiClient, onDataChangedListener);

            Wearable.DataApi.getDataItems(googleApiClient)
                    .setResultCallback(onConnectedResultCallback);

            // Runs on every connection, including reconnects after each visibility change, but the
            // flag inside lets only the first one query capabilities.
            checkIfPhoneHasApp();
        }

        private void checkIfPhoneHasApp() {
                    // The flag is set before the asynchronous request, so a reconnect while the
                    // first request is pending does not start a second query.
                    if (!compatibilityCheckedOnce) {

                        compatibilityCheckedOnce = true;

                        Log.d("WEAR_CAPABILITY_TEST", "checkIfPhoneHasApp() " + compatibilityCheckedOnce);
                        Wearable.CapabilityApi.addCapabilityListener(googleApiClient, this, CAPABILITY_PHONE_APP);

                        // FILTER_ALL asks for every known node with the capability, not only nodes
                        // currently reachable.
                        PendingResult<CapabilityApi.GetCapabilityResult> pendingResult = Wearable.CapabilityApi.getCapability(googleApiClient, CAPABILITY_PHONE_APP, CapabilityApi.FILTER_ALL);
                        pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                            @Override
                            public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                                Log.d("WEAR_CAPABILITY_TEST", "onResult(): " + getCapabilityResult);
                                // On failure, mAndroidPhoneNodeWithApp is left unchanged and no
                                // activity is started; only the status is logged.
                                if (getCapabilityResult.getStatus().isSuccess()) {
                                    CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                                    mAndroidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
                                    verifyNodeAndUpdateUI();
                                } else {
                                    Log.d("WEAR_CAPABILITY_TEST", "Failed CapabilityApi: " + getCapabilityResult.getStatus());
                                }
                            }
                        });

            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Suspension and failure are only logged; the next visibility change calls connect
            // again.
            Log.e("GOOGLE_API", "suspended GoogleAPI");
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e("GOOGLE_API", "connectionFailed GoogleAPI");
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

        }
    }
}
