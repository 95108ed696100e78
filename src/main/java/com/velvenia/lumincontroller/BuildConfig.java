package com.velvenia.lumincontroller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velvenia.lumincontroller";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 266;
  // Field from default config.
  public static final String VERSION_NAME = "9.1.3";
}
