package com.jieli.ai.deepbrain;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jieli.ai.deepbrain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "leban";
  public static final int VERSION_CODE = 226;
  public static final String VERSION_NAME = "2.2.6";
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String ROBOT_ID = "YOUR_ROBOT_ID";
}
