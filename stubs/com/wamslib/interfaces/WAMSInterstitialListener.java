/*
 * Stand-in for the WAMS ad library: told when an interstitial closes.
 */
package com.wamslib.interfaces;

public interface WAMSInterstitialListener {

    void onInterstitialClose(String actionID);
}
