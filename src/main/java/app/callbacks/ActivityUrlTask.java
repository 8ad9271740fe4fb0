/*
 * Acts on a string for the activity, chosen by action: 0 opens it as a URL, 1 shows it in the log
 * overlay, 2 runs it as JavaScript in the web dialog, and anything else tries app-store links.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;

import com.bradaza.game.GameApplication;
import com.bradaza.game.MainActivity;

public final class ActivityUrlTask implements Runnable {
  public final int action;
  public final MainActivity activity;
  public final String text;

  public ActivityUrlTask(MainActivity activity, String message, int action) {
    this.action = action;
    this.activity = activity;
    this.text = message;
  }

  @Override
  public final void run() {
    String message = this.text;
    MainActivity activity = this.activity;
    switch (this.action) {
      case 0:
        // A failing parse or a missing handler is logged rather than thrown, and the break ends
        // run.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(message));
          activity.startActivity(intent);
          break;
        } catch (Exception e) {
          GameApplication.logException("Failed to open URL: " + message, e);
          break;
        }
      case 1:
        LogOverlayDialog dialog = activity.messageDialog;
        if (dialog != null && dialog.messageView != null) {
          dialog.messageView.setText(message);
        }
        // Debug info is marked hidden even when no overlay or message view exists to receive the
        // text.
        activity.setDebugInfoShown(false);
        return;
      case 2:
        if (activity.getWebDialog() != null) {
          activity.getWebDialog().executeJavascript(message);
        }
        return;
      default:
        // Falls back in order: the given URL, then a market link for this package, then the web
        // store page; only when all three fail is an error logged.
        if (!activity.openPlayStoreUrl(message)) {
          String packageName = activity.getPackageName();
          if (!activity.openPlayStoreUrl("market://details?id=" + packageName) && !activity.openPlayStoreUrl("https://play.google.com/store/apps/details?id=" + packageName)) {
            GameApplication.logError("Unable to open appstore URL: " + message);
            return;
          }
        }
        return;
    }
  }
}
