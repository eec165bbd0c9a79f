/*
 * Stand-in for Google Play services' Wearable API (not served by a registry here): the data layer
 * that links phone and watch, kept in this one process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();

    public static final CapabilityApi CapabilityApi = new CapabilityApi();
}
