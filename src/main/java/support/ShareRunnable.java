package support;

import android.webkit.WebSettings;

import app.callbacks.ActivityDialogTask;

import com.bradaza.game.MainActivity;

import java.util.concurrent.Semaphore;

/**
 * Mode 0 opens the share sheet for a title and text. Mode 1 writes the web user agent into the
 * buffer and then releases the waiting caller.
 */
public final class ShareRunnable implements Runnable {
  public final MainActivity activity;
  public final Object first;
  public final Object second;
  public final int mode;

  public ShareRunnable(MainActivity activity, Object first, Object second, int mode) {
    this.activity = activity;
    this.first = first;
    this.second = second;
    this.mode = mode;
  }

  @Override
  public void run() {
    if (mode == 0) {
      new ActivityDialogTask(activity, (String) first, (String) second, 2).run();
      return;
    }
    try {
      StringBuffer buffer = (StringBuffer) first;
      buffer.setLength(0);
      buffer.append(WebSettings.getDefaultUserAgent(activity));
    } finally {
      ((Semaphore) second).release();
    }
  }
}
