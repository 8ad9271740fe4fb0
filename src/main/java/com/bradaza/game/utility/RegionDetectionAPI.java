package com.bradaza.game.utility;

import android.content.Context;

import prefs.GeoIpPreferences;

/**
 * Keeps the regions that the game uses, in the geoip preferences. The current region is the one
 * last set by updateRegion; resolveRegions fills it from the geo IP region while it is empty.
 */
public final class RegionDetectionAPI {
  public static void updateGeoIPRegion(Context context, String region) {
    GeoIpPreferences.put(context, "geoip_region", region);
  }

  /** source 2 marks a region that came from a geo IP lookup. */
  public static void updateRegion(Context context, String currentRegion, String installRegion, int source) {
    GeoIpPreferences.put(context, "current_region", currentRegion);
    GeoIpPreferences.put(context, "install_region", installRegion);
    GeoIpPreferences.put(context, "region_source", String.valueOf(source));
  }

  public static void resolveRegions(Context context) {
    if (getCurrentRegion(context).isEmpty()) {
      GeoIpPreferences.put(context, "current_region", GeoIpPreferences.get(context, "geoip_region", ""));
    }
  }

  public static String getCurrentRegion(Context context) {
    return GeoIpPreferences.get(context, "current_region", "");
  }

  public static void setLoginRegion(Context context, String region) {
    GeoIpPreferences.put(context, "login_region", region);
  }

  public static void setCurrencyRegion(Context context, String region) {
    GeoIpPreferences.put(context, "currency_region", region);
  }

  public static void setPaymentRegion(Context context, String region) {
    GeoIpPreferences.put(context, "payment_region", region);
  }
}
