/*
 * Stand-in for the WAMS ad library's base activity: an Activity that receives the ad callbacks.
 */
package com.wamslib;

import android.app.Activity;

import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity implements WAMSInterstitialListener {

    public abstract void onAppStartLoaded(int flag, ProviderManager providerManager);

    public abstract void onAppStartAllFailed();

    public abstract void onAppStartReady(boolean isReady);

    public abstract void onWAMSBannerReady(String actionID);
}
