/*
 * Stand-in for the Wear OS watch face library (android.support.wearable, not served by a registry
 * here): the style a watch face asks of the system UI; this host keeps it and draws no system UI.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    private final String component;

    private WatchFaceStyle(String component) {
        this.component = component;
    }

    @Override
    public String toString() {
        return "WatchFaceStyle{" + component + "}";
    }

    public static class Builder {

        private final Service service;

        public Builder(Service service) {
            this.service = service;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(service.getClass().getName());
        }
    }
}
