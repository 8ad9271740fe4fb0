/*
 * Forwards every thermal status change from PowerManager to the static
 * MainActivity.onThermalStatus.
 */
package app.callbacks;

import android.os.PowerManager;

import com.bradaza.game.MainActivity;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
  @Override
  public final void onThermalStatusChanged(int status) {
    MainActivity.onThermalStatus(status);
  }
}
