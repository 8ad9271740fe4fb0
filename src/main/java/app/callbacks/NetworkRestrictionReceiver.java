/*
 * On any broadcast it receives, reads the current background data restriction status from
 * ConnectivityManager through the application context and passes it to
 * NetworkStateManager.nativeBackgroundRestrictionStateChanged; the intent's contents are ignored.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradaza.game.GameApplication;
import com.bradaza.game.NetworkStateManager;

public final class NetworkRestrictionReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    NetworkStateManager.nativeBackgroundRestrictionStateChanged(((ConnectivityManager) GameApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus());
  }
}
