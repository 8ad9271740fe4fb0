/*
 * Checks that scheduleLocalNotification, given 0 as its second argument, leads a worker to post
 * one notification. The notification carries the given title and text on the app's channel.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static com.bradaza.game.StartupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
  @Test
  public void scheduledNotificationIsPostedByTheWorker() throws Exception {
    MainActivity activity = start();
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    activity.scheduleLocalNotification("Daily reward", 0, "Come back for it", "daily");
    // Posting happens off the test thread, so the test waits until the manager holds one
    // notification.
    waitFor(() -> shadowOf(manager).size() == 1);
    Notification posted = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Daily reward", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Come back for it", posted.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(activity.getString(R.string.notification_channel_id), posted.getChannelId());
  }
}
