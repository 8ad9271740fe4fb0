package support;

import app.callbacks.ActivityLifecycleTask;

import com.bradaza.game.MainActivity;

/**
 * Mode 0 presses back, 1 closes the web dialog and 2 closes the debug overlay.
 */
public final class IntActionRunnable implements Runnable {
  public final MainActivity activity;
  public final int mode;

  public IntActionRunnable(MainActivity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public void run() {
    new ActivityLifecycleTask(activity, new int[]{0, 1, 8}[mode]).run();
  }
}
