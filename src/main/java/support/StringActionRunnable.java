package support;

import app.callbacks.ActivityUrlTask;

import com.bradaza.game.MainActivity;

/**
 * Mode 0 runs JavaScript in the web dialog, 1 opens an app store page and 2 sets the debug
 * overlay's text.
 */
public final class StringActionRunnable implements Runnable {
  public final MainActivity activity;
  public final String text;
  public final int mode;

  public StringActionRunnable(MainActivity activity, String text, int mode) {
    this.activity = activity;
    this.text = text;
    this.mode = mode;
  }

  @Override
  public void run() {
    new ActivityUrlTask(activity, text, new int[]{2, 3, 1}[mode]).run();
  }
}
