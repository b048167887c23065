package com.megvii.megcardquality;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.megvii.megcardquality";
  public static final String BUILD_TYPE = "release";
  public static final String BUILDTIME = "20240812155256";
  public static final String COMMITID = "0a212f22f6223c86e0492ed01b3013f7bbac11ae";
  public static final String VERSION = "62";
}
