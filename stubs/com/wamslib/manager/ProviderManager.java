/*
 * Stand-in for the WAMS ad library's provider manager, handed to onAppStartLoaded; no ad provider
 * is ever loaded here.
 */
package com.wamslib.manager;

public class ProviderManager {
}
