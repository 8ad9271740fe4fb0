package support;

import app.callbacks.ActivityLifecycleTask;

import com.bradaza.game.MainActivity;

/**
 * Mode 0 hides the soft input dialog, 1 opens the debug overlay, 2 registers the battery receiver
 * and starts the pollers, and 3 runs the pre-engine tasks.
 */
public final class ViewActionRunnable implements Runnable {
  public final MainActivity activity;
  public final int mode;

  public ViewActionRunnable(MainActivity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        if (activity.getKeyboardDialog() != null) {
          activity.getKeyboardDialog().dismiss();
        }
        return;
      case 1:
        new ActivityLifecycleTask(activity, 9).run();
        return;
      case 2:
        new ActivityLifecycleTask(activity, 2).run();
        return;
      default:
        MainActivity.runPreEngineTasks(activity);
    }
  }
}
