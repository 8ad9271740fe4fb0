/*
 * Wires platform connectivity, telephony and broadcast callbacks whose listener objects report to
 * native code through the static native methods declared here. init must run after
 * GameApplication.onCreate has set appContext, and it registers one network request per transport,
 * a signal strength callback and a restrict-background receiver; calling it again adds duplicate
 * registrations.
 */
package com.bradaza.game;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import app.callbacks.NetworkRestrictionReceiver;
import app.callbacks.NetworkStateCallback;
import app.callbacks.SignalStrengthCallback;
import app.callbacks.WiredVpnCallback;

/**
 * Registers the network callbacks that report mobile data, Wi-Fi, wired, VPN and background
 * restriction changes to native code.
 */
public class NetworkStateManager {
  @Keep
  public static native void nativeMobileDataStateChanged(boolean connected, int level, boolean isRoaming, boolean isLte);

  @Keep
  public static native void nativeWifiStateChanged(boolean connected, int level, boolean isRoaming, boolean isLte);

  @Keep
  public static native void nativeWiredStateChanged(boolean connected, boolean isRoaming, boolean isLte);

  @Keep
  public static native void nativeVPNStateChanged(boolean connected);

  @Keep
  public static native void nativeBackgroundRestrictionStateChanged(int status);

  public static void init() {
    Context context = GameApplication.appContext;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The cellular callback is kept in a variable because SignalStrengthCallback receives it, so
    // signal level changes reach the same mobile state object.
    NetworkStateCallback mobile = new NetworkStateCallback(0);
    register(cm, NetworkCapabilities.TRANSPORT_CELLULAR, mobile);
    register(cm, NetworkCapabilities.TRANSPORT_WIFI, new NetworkStateCallback(1));
    register(cm, NetworkCapabilities.TRANSPORT_ETHERNET, new WiredVpnCallback(0));
    register(cm, NetworkCapabilities.TRANSPORT_VPN, new WiredVpnCallback(1));
    // Telephony callbacks run on the main thread through the main executor.
    telephony().registerTelephonyCallback(context.getMainExecutor(), new SignalStrengthCallback(mobile));
    // The receiver is not exported, so other apps cannot deliver broadcasts to it.
    context.registerReceiver(new NetworkRestrictionReceiver(),
        new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED), Context.RECEIVER_NOT_EXPORTED);
  }

  private static void register(ConnectivityManager cm, int transport, ConnectivityManager.NetworkCallback callback) {
    cm.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(transport).build(), callback);
  }

  private static TelephonyManager telephony() {
    return (TelephonyManager) GameApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static boolean isRoaming() {
    return telephony().isNetworkRoaming();
  }

  public static boolean isLte() {
    // Only LTE counts; 5G NR, HSPA and every other network type give false.
    return telephony().getDataNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
  }
}
