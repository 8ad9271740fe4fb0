/*
 * Reads and writes strings in the private "geoip" preferences file; put saves with apply, so a get
 * right after it already sees the new value in memory.
 */
package prefs;

import android.content.Context;

/**
 * String values kept in the app's "geoip" shared preferences.
 */
public final class GeoIpPreferences {
  public static String get(Context context, String key, String defaultValue) {
    return context.getSharedPreferences("geoip", Context.MODE_PRIVATE).getString(key, defaultValue);
  }

  public static void put(Context context, String key, String value) {
    context.getSharedPreferences("geoip", Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }
}
