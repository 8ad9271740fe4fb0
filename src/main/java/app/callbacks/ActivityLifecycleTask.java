/*
 * Carries out one activity-level step chosen by an integer: forwarding back, closing the web
 * dialog, setting up battery, disk and advertising-ID work, showing the web dialog, or opening or
 * closing the log overlay. Each dialog case checks the field it uses first, so repeating a close
 * or an open does nothing extra.
 */
package app.callbacks;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.bradaza.game.AdvertisingId;
import com.bradaza.game.BatteryLevelReceiver;
import com.bradaza.game.MainActivity;
import com.bradaza.game.WebViewDialog;

/**
 * Runs the activity action chosen by action. Codes 0 to 3 and 8 map to the cases below, and any other
 * code opens the message dialog.
 */
public final class ActivityLifecycleTask implements Runnable {
  public final int action;
  public final MainActivity activity;

  public ActivityLifecycleTask(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    switch (this.action) {
      case 0:
        activity.onBackPressed();
        return;
      case 1:
        // The close callback runs before dismiss, and clearing the field makes a second close a
        // no-op.
        if (activity.getWebDialog() != null) {
          activity.getWebDialog().onWebViewClosed();
          activity.getWebDialog().dismiss();
          activity.setWebDialog(null);
          return;
        }
        return;
      case 2:
        // The new BatteryLevelReceiver is stored on the activity first, so the same instance that
        // gets registered is the one getBatteryReceiver returns later.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        activity.setBatteryReceiver(new BatteryLevelReceiver());
        activity.registerReceiver(activity.getBatteryReceiver(), intentFilter);
        // The main-looper Handler is in place before the disk space checker and advertising-ID
        // setup run.
        activity.setHandler(new Handler(Looper.getMainLooper()));
        activity.getDiskSpaceChecker().run();
        AdvertisingId.init(activity);
        return;
      case 3:
        WebViewDialog webViewDialog = activity.getOrCreateWebDialog();
        if (webViewDialog != null) {
          webViewDialog.show();
          return;
        }
        return;
      case 8:
        if (activity.messageDialog != null) {
          activity.messageDialog.dismiss();
          activity.messageDialog = null;
          return;
        }
        return;
      default:
        // At most one overlay exists at a time: if messageDialog is already set nothing happens,
        // and case 8 clears it again.
        if (activity.messageDialog == null) {
          LogOverlayDialog messageDialog = new LogOverlayDialog(activity);
          activity.messageDialog = messageDialog;
          messageDialog.show();
          return;
        }
        return;
    }
  }
}
