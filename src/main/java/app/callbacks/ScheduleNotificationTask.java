/*
 * Schedules a one-time LocalNotification work request to run after delaySeconds, with title and
 * sub packed into its input data. The request is enqueued as unique work named by tag under the
 * KEEP policy, so while work with that name is still pending or running, the new request is
 * dropped.
 */
package app.callbacks;

import com.bradaza.game.LocalNotification;
import com.bradaza.game.MainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class ScheduleNotificationTask implements Runnable {
  public final MainActivity activity;
  public final String tag;
  public final long delaySeconds;
  public final String title;
  public final String sub;

  public ScheduleNotificationTask(MainActivity activity, String tag, long delaySeconds, String title,
                                  String sub) {
    this.activity = activity;
    this.tag = tag;
    this.delaySeconds = delaySeconds;
    this.title = title;
    this.sub = sub;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;

    HashMap map = new HashMap();
    map.put("NOTIFICATION_TITLE", this.title);
    map.put("NOTIFICATION_BODY", this.sub);
    Data inputData = new Data.Builder().putAll(map).build();

    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LocalNotification.class);

    // Seconds become milliseconds, so 90 gives 90000; toMillis saturates at Long.MAX_VALUE instead
    // of overflowing.
    long delayInMillis = TimeUnit.SECONDS.toMillis(this.delaySeconds);
    builder.setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS);
    // A delay that would overflow when added to the current time throws here, after
    // setInitialDelay but before anything is built or enqueued.
    if (Long.MAX_VALUE - System.currentTimeMillis() <= delayInMillis) {
      throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
    }

    builder.setInputData(inputData);
    OneTimeWorkRequest request = builder.build();

    WorkManager workManager = WorkManager.getInstance(activity);

    List<OneTimeWorkRequest> requests = Collections.singletonList(request);
    workManager.beginUniqueWork(this.tag, ExistingWorkPolicy.KEEP, requests).enqueue();
  }
}
