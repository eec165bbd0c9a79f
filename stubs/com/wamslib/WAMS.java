/*
 * Stand-in for the WAMS ad library (outside code that no registry serves): an ad service where no
 * ad is ever ready, so no banner, no interstitial and no native ad is shown and the screens work
 * without them.
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSNativeListener;

public class WAMS {

    private static final WAMS INSTANCE = new WAMS();

    public static WAMS getInstance() {
        return INSTANCE;
    }

    /** Returns whether an interstitial was shown; none is ever ready here. */
    public boolean showInterstitial(Activity activity, String actionID, WAMSInterstitialListener listener) {
        return false;
    }

    /** Returns the banner view for the action, or null when no banner is ready (always here). */
    public View addBanner(Activity activity, String actionID) {
        return null;
    }

    /** Asks for a native ad; the listener hears back only when one is ready, which never happens. */
    public void loadNative(WAMSNativeListener listener) {
    }

    /** Returns the ready native ad for the action, or null when there is none (always here). */
    public NativeAd getNativeAd(Context context, String actionID) {
        return null;
    }
}
