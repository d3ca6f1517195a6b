package app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dlfreegames.metronomo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "metronomoUi1";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.2.2";
  public static final String FLAVOR_FIRST = "metronomo";
  public static final boolean FOR_TAKING_SCREENSHOTS = false;
  public static final String FLAVOR_LAST = "ui1";
  public static final boolean HAS_ALL_CATEGORIES = false;
}
