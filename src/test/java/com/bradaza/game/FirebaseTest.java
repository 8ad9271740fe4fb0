/*
 * Checks that FirebaseWrapper creates a high-importance notification channel, copies event entries
 * into a Bundle, and fetches a messaging token.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
  @Test
  @SuppressWarnings("unchecked")
  public void wrapperMakesTheChannelLogsEventsAndFetchesTheToken() {
    MainActivity activity = start();
    FirebaseWrapper wrapper = new FirebaseWrapper(activity);
    NotificationChannel channel = ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotificationChannel(activity.getString(R.string.notification_channel_id));
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

    // Int, String and float values are copied into the Bundle. The Long value gold is left out, as
    // the assertion below shows.
    wrapper.logEvent("level_up", new Map.Entry[] {new SimpleEntry<>("level", 4), new SimpleEntry<>("hero", "ada"),
        new SimpleEntry<>("speed", 1.5f), new SimpleEntry<>("gold", 10L)});
    Bundle params = FirebaseWrapper.firebaseAnalytics.events.get(0).second;
    assertEquals("level_up", FirebaseWrapper.firebaseAnalytics.events.get(0).first);
    assertEquals(4, params.getInt("level"));
    assertEquals("ada", params.getString("hero"));
    assertEquals(1.5f, params.getFloat("speed"), 0);
    assertFalse(params.containsKey("gold"));

    wrapper.requestToken(9);
    // The main looper is run so the token request can complete before the token is read.
    ShadowLooper.idleMainLooper();
    assertTrue(wrapper.getStringToken().length() > 0);
  }
}
