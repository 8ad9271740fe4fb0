package support;

import app.callbacks.ActivityDialogTask;

import com.bradaza.game.MainActivity;

/**
 * Mode 0 loads url in the web dialog with the page callback; mode 1 shows an alert whose title is
 * the first string and message the second.
 */
public final class LoadWebRunnable implements Runnable {
  public final MainActivity activity;
  public final String first;
  public final String second;
  public final int mode;

  public LoadWebRunnable(MainActivity activity, String first, String second, int mode) {
    this.activity = activity;
    this.first = first;
    this.second = second;
    this.mode = mode;
  }

  @Override
  public void run() {
    new ActivityDialogTask(activity, first, second, mode).run();
  }
}
