package com.bellatro.client.android.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.bellatro.client.android.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "2.0";
}
