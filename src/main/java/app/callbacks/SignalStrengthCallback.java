/*
 * Listens for telephony signal-strength changes and reports a new mobile level to native code only
 * when it differs from the level held by the owning NetworkStateCallback, then updates that level.
 */
package app.callbacks;

import com.bradaza.game.NetworkStateManager;

public final class SignalStrengthCallback extends android.telephony.TelephonyCallback implements android.telephony.TelephonyCallback.SignalStrengthsListener {
    public final NetworkStateCallback owner;

    public SignalStrengthCallback(NetworkStateCallback networkStateCallback) {
        super();
        owner = networkStateCallback;
    }

    @Override
    public final void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
        NetworkStateCallback networkStateCallback = owner;
        int level = 0;
        if (signalStrength != null) {
            int strength = signalStrength.getLevel() * 100;
            // This uses the same scaling as NetworkStateCallback: level 0 to 4 times 100, shifted
            // right by 2, so level 2 gives 50.
            level = strength >> 2;
        }
        if (level != owner.signalLevel) {
            boolean isRoaming = NetworkStateManager.isRoaming();
            boolean isLTE = NetworkStateManager.isLte();
            NetworkStateManager.nativeMobileDataStateChanged(networkStateCallback.connected, level, isRoaming, isLTE);
            networkStateCallback.signalLevel = level;
        }

    }

}
