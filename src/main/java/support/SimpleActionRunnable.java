/*
 * Picks one of three activity actions by mode each time it runs.
 */
package support;

import app.callbacks.ActivityLifecycleTask;

import com.bradaza.game.MainActivity;

/**
 * Mode 0 runs the thermal poller, 1 shows the web dialog and 2 the splash page.
 */
public final class SimpleActionRunnable implements Runnable {
  public final MainActivity activity;
  public final int mode;

  public SimpleActionRunnable(MainActivity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        MainActivity.runThermalChecker(activity);
        return;
      case 1:
        new ActivityLifecycleTask(activity, 3).run();
        return;
      // Any mode other than 0 or 1, including negative or larger values, falls through to the
      // splash page.
      default:
        MainActivity.showSplashScreen(activity);
    }
  }
}
