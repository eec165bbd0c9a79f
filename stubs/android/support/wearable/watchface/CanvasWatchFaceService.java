/*
 * Stand-in for the Wear OS watch face host (android.support.wearable's CanvasWatchFaceService and
 * the system that runs it), not served by a registry here. When the service is created it creates
 * its engine and calls onCreate; the host's side (surface, insets, properties, visibility, ambient
 * mode, time ticks) is driven through the engine's host methods, and invalidate() leads, one
 * frame later, to onDraw on a bitmap canvas that the host keeps in place of the screen.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {

    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    private static final long FRAME_MS = 16;

    private Engine engine;

    public abstract Engine onCreateEngine();

    @Override
    public void onCreate() {
        super.onCreate();
        engine = onCreateEngine();
        // The host draws on its own bitmap, so the engine gets no SurfaceHolder.
        engine.onCreate(null);
    }

    @Override
    public void onDestroy() {
        engine.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The engine this host runs. */
    public Engine getEngine() {
        return engine;
    }

    public class Engine {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawPending = false;
                if (frame != null) {
                    onDraw(new Canvas(frame), new Rect(0, 0, frame.getWidth(), frame.getHeight()));
                }
            }
        };
        private boolean drawPending;
        private boolean visible;
        private boolean ambient;
        private Bitmap frame;
        private WatchFaceStyle watchFaceStyle;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
            handler.removeCallbacks(drawRunnable);
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** Asks for one new frame; several calls before it is drawn give one frame. */
        public void invalidate() {
            if (!drawPending) {
                drawPending = true;
                handler.postDelayed(drawRunnable, FRAME_MS);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onTimeTick() {
        }

        // ----- The host's side: what the system does to a running watch face.

        /** The screen is width x height pixels, round or square. */
        public void setSurface(int width, int height, boolean round) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            onSurfaceChanged(null, PixelFormat.RGBA_8888, width, height);
            onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        }

        public void setProperties(boolean burnInProtection, boolean lowBitAmbient) {
            Bundle properties = new Bundle();
            properties.putBoolean(PROPERTY_BURN_IN_PROTECTION, burnInProtection);
            properties.putBoolean(PROPERTY_LOW_BIT_AMBIENT, lowBitAmbient);
            onPropertiesChanged(properties);
        }

        public void setVisible(boolean visible) {
            if (this.visible != visible) {
                this.visible = visible;
                onVisibilityChanged(visible);
            }
        }

        public void setAmbient(boolean ambient) {
            if (this.ambient != ambient) {
                this.ambient = ambient;
                onAmbientModeChanged(ambient);
            }
        }

        /** The minute tick that the system sends, in ambient mode too. */
        public void timeTick() {
            onTimeTick();
        }

        /** What the screen shows: the last frame drawn. */
        public Bitmap getFrame() {
            return frame;
        }
    }
}
