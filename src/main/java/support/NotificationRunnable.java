package support;

import app.callbacks.ScheduleNotificationTask;

import com.bradaza.game.MainActivity;

/**
 * Schedules the local notification: the action names the tag it is enqueued under, and the
 * trigger time is the delay in seconds.
 */
public final class NotificationRunnable implements Runnable {
  public final MainActivity activity;
  public final String title;
  public final long triggerTime;
  public final String message;
  public final String action;

  public NotificationRunnable(MainActivity activity, String title, long triggerTime, String message, String action) {
    this.activity = activity;
    this.title = title;
    this.triggerTime = triggerTime;
    this.message = message;
    this.action = action;
  }

  @Override
  public void run() {
    new ScheduleNotificationTask(activity, action, triggerTime, title, message).run();
  }
}
