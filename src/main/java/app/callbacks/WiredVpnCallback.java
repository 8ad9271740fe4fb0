/*
 * Network callback that reports wired connectivity (mode 0, with roaming and LTE flags) or VPN
 * connectivity (any other mode) to native code, as true from onAvailable and false from onLost.
 * Unlike NetworkStateCallback, it keeps no state between calls.
 */
package app.callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import com.bradaza.game.NetworkStateManager;

public final class WiredVpnCallback extends ConnectivityManager.NetworkCallback {
    public final int mode;
    public WiredVpnCallback(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void onAvailable(Network network) {
        switch (mode) {
            case 0:
                super.onAvailable(network);
                // Roaming and LTE are read fresh at each event, so they reflect the device at that
                // moment.
                NetworkStateManager.nativeWiredStateChanged(true, NetworkStateManager.isRoaming(), NetworkStateManager.isLte() );
                return;
            default:
                super.onAvailable(network);
                NetworkStateManager.nativeVPNStateChanged(true);
                return;
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (mode) {
            case 0:
                super.onLost(network);
                NetworkStateManager.nativeWiredStateChanged(false, NetworkStateManager.isRoaming(), NetworkStateManager.isLte());
                return;
            default:
                super.onLost(network);
                NetworkStateManager.nativeVPNStateChanged(false);
                return;
        }
    }
}
