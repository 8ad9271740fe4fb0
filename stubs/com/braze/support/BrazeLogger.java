/* Stand-in for Braze's logger (Braze is not served here): it keeps the level it is given. */
package com.braze.support;

public final class BrazeLogger {
  public static int logLevel;

  public static void setLogLevel(int level) {
    logLevel = level;
  }
}
