package com.elmerio.talkenglish;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elmerio.talkenglish";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202201250;
  public static final String VERSION_NAME = "2022.01.25.0";
}
