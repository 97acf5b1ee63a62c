package com.zenvovo.Messaging;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvovo.Messaging";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "final";
  public static final int VERSION_CODE = 4520046;
  public static final String VERSION_NAME = "4.5.2.4520046";
}
