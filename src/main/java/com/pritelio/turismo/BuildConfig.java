package com.pritelio.turismo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritelio.turismo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "1.04";
  public static final boolean DEBUG_MODE = false;
  public static final String BACKEND_DEBUG = "http://backend-debug.example/api/info/367";
  public static final String BACKEND = "http://backend.example/api/info/367";
  public static final String BACKEND_S3_DEBUG = "https://s3.amazonaws.com/serviciospublicos/";
  public static final String BACKEND_S3 = "https://s3.amazonaws.com/serviciospublicos/";
  public static final boolean SHOW_LOG = false;
  public static final boolean EXPORT_DB = false;
  public static final String PREFERENCES_NAME = "PritelioTurismo";
  public static final String DATABASE_NAME = "PritelioTurismo.db";
  public static final long TIME_BETWEEN_UPDATES = 24L*60*60*1000; //24hs
  public static final boolean UPDATE_ON_SPLASH = false;
  public static final String LATITUDE_CIUDAD = "-27.3921092";
  public static final String LONGITUDE_CIUDAD = "-55.922848";
}
