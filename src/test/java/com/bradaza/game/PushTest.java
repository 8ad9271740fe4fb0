/*
 * Feeds data messages to CustomBrazeFirebaseMessagingService and counts the notifications it
 * posts. It checks that only a backgrounded process posts, that the payload's tap url reaches the
 * intent, and that some messages are skipped.
 */
package com.bradaza.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  /**
   * Expects an even count of strings, read as alternating keys and values.
   */
  private static RemoteMessage message(String... pairs) {
    Bundle bundle = new Bundle();
    for (int i = 0; i < pairs.length; i += 2) {
      bundle.putString(pairs[i], pairs[i + 1]);
    }
    return new RemoteMessage(bundle);
  }

  @Test
  public void dataMessagesBecomeNotificationsInTheBackgroundOnly() {
    CustomBrazeFirebaseMessagingService service = Robolectric.setupService(CustomBrazeFirebaseMessagingService.class);
    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    RemoteMessage sale = message("id", "n1", "version", "1", "title", "Sale", "body", "Gems half price",
        "payload", "{\"short_tap_action\":{\"url\":\"bradaza://shop\"},\"tags\":[\"sale\"]}");
    service.onMessageReceived(sale);
    // While the process isn't marked as background, nothing is posted.
    assertEquals(0, shadowOf(manager).size());

    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.pid = Process.myPid();
    // Marking this pid with cached importance makes the same message post a notification.
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    service.onMessageReceived(sale);
    assertEquals(1, shadowOf(manager).size());
    Notification posted = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    // The url from the payload's short_tap_action becomes the data of the tap intent.
    assertEquals("bradaza://shop", tap.getDataString());

    // These three messages post nothing: one with version 2, one without an id, and one carrying
    // _ab. The count stays at 1.
    service.onMessageReceived(message("id", "n2", "version", "2", "title", "Later"));
    service.onMessageReceived(message("version", "1", "title", "No id"));
    service.onMessageReceived(message("id", "n3", "version", "1", "title", "Braze", "_ab", "true"));
    assertEquals(1, shadowOf(manager).size());
  }
}
