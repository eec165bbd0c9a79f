/*
 * Stand-in for the Facebook Audience Network native ad; the WAMS stand-in never hands one out.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {

    private final String adTitle;
    private final String adCallToAction;
    private View registeredView;

    public NativeAd(String adTitle, String adCallToAction) {
        this.adTitle = adTitle;
        this.adCallToAction = adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }
}
