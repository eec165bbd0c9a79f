/*
 * Stand-in for the WAMS ad library: told when a native ad is ready.
 */
package com.wamslib.interfaces;

public interface WAMSNativeListener {

    void onWAMSNativeReady(String actionID);
}
