package com.veltevio.ztk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.veltevio.mk.xixili.qiya";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qiya";
  public static final int VERSION_CODE = 10008;
  public static final String VERSION_NAME = "1.00.08";
  // Fields from default config.
  public static final boolean NEED_LOAD_ACTIVITY = false;
}
