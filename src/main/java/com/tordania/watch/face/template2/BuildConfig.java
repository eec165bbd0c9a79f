package com.tordania.watch.face.template2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.thalia.fire.watch.face";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fireWatchFace";
  public static final int VERSION_CODE = 1130;
  public static final String VERSION_NAME = "1.2";
}
