package org.nanohttpd.protocols;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.nanohttpd.protocols";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31503;
  public static final String VERSION_NAME = "3.15.3";
}
