/*
 * Checks that BrazeWrapper copies its keys into the Braze config, forwards the push token, reports
 * the package name as the app id, and changes the current user.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braze.Braze;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrazeTest {
  @Test
  public void wrapperConfiguresRegistersTokenAndChangesUserOnce() {
    MainActivity activity = start();
    BrazeWrapper wrapper = new BrazeWrapper(activity);
    assertTrue(wrapper.initialize("key", "sender", "sdk.example"));
    Braze braze = Braze.getInstance(activity);
    assertEquals("key", braze.config.apiKey);
    assertEquals("sender", braze.config.firebaseCloudMessagingSenderIdKey);
    assertEquals("com.bradaza.game", wrapper.getAppId());

    wrapper.registerToken("tok");
    assertEquals("tok", braze.registeredPushToken);
    int flushes = braze.flushRequests;
    wrapper.updateUserId("u1");
    // Setting the same user id twice adds only one flush request, so a repeated id isn't sent
    // again.
    wrapper.updateUserId("u1");
    assertEquals("u1", braze.getCurrentUser().getUserId());
    assertEquals(flushes + 1, braze.flushRequests);
  }
}
