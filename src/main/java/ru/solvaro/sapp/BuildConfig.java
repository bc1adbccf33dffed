package ru.solvaro.sapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.solvaro.sapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20011;
  public static final String VERSION_NAME = "2.0.11";
}
