package net.peltanix.http;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.peltanix.http";
  public static final String BUILD_TYPE = "ship";
}
