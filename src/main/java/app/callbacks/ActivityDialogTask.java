/*
 * Performs one of three dialog-style actions on the activity, chosen by action: 0 loads title and
 * message into the web dialog, 1 shows a blocking alert, and any other code opens a share chooser
 * for the text.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Intent;

import com.bradaza.game.MainActivity;
import com.bradaza.game.WebViewDialog;

public final class ActivityDialogTask implements Runnable {
  public final int action;
  public final MainActivity activity;
  public final String title;
  public final String message;

  public ActivityDialogTask(MainActivity activity, String title, String message, int action) {
    this.action = action;
    this.activity = activity;
    this.title = title;
    this.message = message;
  }

  @Override
  public final void run() {
    String message = this.message;
    String title = this.title;
    MainActivity activity = this.activity;
    switch (this.action) {
      case 0:
        // getOrCreateWebDialog can return null, and then nothing is loaded.
        WebViewDialog dialog = activity.getOrCreateWebDialog();
        if (dialog != null) {
          dialog.loadUrl(title, message);
          return;
        }
        return;
      case 1:
        // Not cancelable, so back presses and outside taps don't close it. Its one button releases
        // the showAlert caller.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton("OK", (dialogInterface, which) -> activity.getAlertSemaphore().release()).create().show();
        return;
      default:
        // Every action other than 0 or 1 lands here: title and message go into a plain-text send
        // intent, and the chooser is given no title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, null));
        return;
    }
  }
}
