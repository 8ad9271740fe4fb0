/*
 * Posts one notification when WorkManager runs the delayed job, reading the title and body from
 * the work's input data and attaching a tap intent back to MainActivity. It returns success after
 * posting, so WorkManager does not retry the job.
 */
package com.bradaza.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The delayed work that ScheduleNotificationTask enqueues: it posts the notification with the
 * input's title and body on the channel that FirebaseWrapper creates; a tap opens MainActivity.
 */
public class LocalNotification extends Worker {
  public LocalNotification(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    Context context = getApplicationContext();
    Intent intent = new Intent(context, MainActivity.class);
    // Request code 0 with the same intent yields the same PendingIntent on every run;
    // FLAG_IMMUTABLE is mandatory from Android 12 on.
    PendingIntent tap = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(getInputData().getString("NOTIFICATION_TITLE"))
        .setContentText(getInputData().getString("NOTIFICATION_BODY"))
        .setContentIntent(tap)
        .setAutoCancel(true);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The id is the uptime in milliseconds cast to int, so posts made at different moments get
    // different ids and do not replace one another.
    manager.notify((int) SystemClock.uptimeMillis(), builder.build());
    return Result.success();
  }
}
