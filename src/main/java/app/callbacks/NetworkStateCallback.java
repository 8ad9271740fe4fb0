/*
 * Network callback that reports mobile data (mode 0) or Wi-Fi (any other mode) availability to
 * native code, together with a signal level from 0 to 100 and the roaming and LTE flags. It keeps
 * connected and signalLevel as shared state, which SignalStrengthCallback reads to detect changes
 * and writes when it reports a new level.
 */
package app.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.bradaza.game.GameApplication;
import com.bradaza.game.NetworkStateManager;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final int mode;
    public int signalLevel;
    public boolean connected;

    public NetworkStateCallback(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void onAvailable(Network network) {
        switch (mode) {
            case 0: {
                super.onAvailable(network);
                boolean isRoaming = NetworkStateManager.isRoaming();
                boolean isLTE = NetworkStateManager.isLte();
                NetworkStateCallback.this.connected = true;
                SignalStrength signalStrength = ((TelephonyManager) GameApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
                int level = 0;
                if (signalStrength != null) {
                    // The level range 0 to 4 is scaled to 0 to 100 by multiplying by 100 and
                    // shifting right two bits; for example, level 3 gives 300 >> 2 = 75. A null
                    // SignalStrength reports 0.
                    int strength = signalStrength.getLevel() * 100;
                    level = strength >> 2;
                }
                // The level is saved so SignalStrengthCallback can tell whether a later reading
                // differs.
                NetworkStateCallback.this.signalLevel = level;
                NetworkStateManager.nativeMobileDataStateChanged(true, level, isRoaming, isLTE);
                return;
            }
            default: {
                super.onAvailable(network);
                boolean isRoaming = NetworkStateManager.isRoaming();
                boolean isLTE = NetworkStateManager.isLte();
                NetworkStateCallback.this.connected = true;
                WifiManager wifiManager = (WifiManager) GameApplication.appContext.getSystemService(Context.WIFI_SERVICE);
                // The RSSI bucket is scaled to a percentage of the maximum level with integer
                // division; for example, level 3 of max 4 gives 300 / 4 = 75.
                NetworkStateCallback.this.signalLevel = (wifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi()) * 100) / wifiManager.getMaxSignalLevel();
                NetworkStateManager.nativeWifiStateChanged(true, NetworkStateCallback.this.signalLevel, isRoaming, isLTE );
                return;
            }
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (mode) {
            case 0: {
                super.onLost(network);
                boolean isRoaming = NetworkStateManager.isRoaming();
                boolean isLTE = NetworkStateManager.isLte();
                NetworkStateCallback.this.connected = false;
                // The level is reset to 0 on loss, so any later reading above 0 counts as a
                // change.
                NetworkStateCallback.this.signalLevel = 0;
                NetworkStateManager.nativeMobileDataStateChanged(false, 0, isRoaming, isLTE);
                return;
            }
            default: {
                super.onLost(network);
                boolean isRoaming = NetworkStateManager.isRoaming();
                boolean isLTE = NetworkStateManager.isLte();
                NetworkStateCallback.this.connected = false;
                NetworkStateCallback.this.signalLevel = 0;
                NetworkStateManager.nativeWifiStateChanged(false, 0, isRoaming, isLTE);
                return;
            }
        }

    }
}
