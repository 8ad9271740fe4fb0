/*
 * Covers two paths. The first checks that a started AppsFlyer wrapper hands a launch deep link to
 * the engine shadow and records events. The second checks that DeepLinkHandler lists transport
 * contexts from an in-memory event database.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import app.callbacks.DeepLinkHandler;
import com.appsflyer.AppsFlyerLib;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import host.DeepLinkShadow;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import persistence.EventStore;
import persistence.StoreLimits;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
  @Test
  @Config(shadows = DeepLinkShadow.class)
  @SuppressWarnings("unchecked")
  public void startedSdkHandsTheLaunchDeepLinkToTheEngineAndKeepsEventsAndId() {
    AppsFlyerWrapper.start();
    // The shadow is reset to null before each launch, so the assertion that follows shows what
    // that launch alone set.
    DeepLinkShadow.deepLink = null;
    // A deep_link_value query parameter reaches the shadow as the deep link, here level7.
    start(new Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://open?deep_link_value=level7")));
    assertEquals("level7", DeepLinkShadow.deepLink);

    DeepLinkShadow.deepLink = null;
    // Without deep_link_value nothing is handed over, and the wrapper logs that no deep link was
    // found.
    start(new Intent(Intent.ACTION_VIEW, Uri.parse("bradaza://open?campaign=x")));
    assertNull(DeepLinkShadow.deepLink);
    assertTrue(ShadowLog.getLogsForTag("AppsFlyerWrapper").stream().anyMatch(log -> log.msg.equals("Deep link not found")));

    // Both entries use the key sku. The recorded params keep only the later value b, so a later
    // duplicate key wins.
    AppsFlyerWrapper.logEvent("purchase", new Map.Entry[] {new SimpleEntry<>("sku", "a"), new SimpleEntry<>("sku", "b")});
    Map<String, Object> params = AppsFlyerLib.getInstance().events.get(0).second;
    assertEquals("purchase", AppsFlyerLib.getInstance().events.get(0).first);
    assertEquals(Map.of("sku", "b"), params);
    assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
    // Two calls return equal ids, so the device id stays stable across calls.
    assertEquals(AppsFlyerWrapper.getDeviceId(), AppsFlyerWrapper.getDeviceId());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void contextsWithEventsAreListedOnceWithExtrasDecoded() {
    SQLiteDatabase db = SQLiteDatabase.create(null);
    new EventStore(db, new StoreLimits(10));
    // Contexts 1 and 2 have events and context 3 has none, so only two contexts come back. The
    // stored extras text of context 1 comes back as the bytes {1, 2}, and NULL extras stays null.
    db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority, extras) VALUES (1, 'cct', 2, 'AQI='), (2, 'log', 0, NULL), (3, 'idle', 1, NULL)");
    // Context 1 owns two events, 10 and 11, yet is listed only once.
    db.execSQL("INSERT INTO events (_id, context_id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload) VALUES"
        + " (10, 1, 't', 1, 1, 'proto', x'00'), (11, 1, 't', 1, 1, 'proto', x'00'), (12, 2, 't', 1, 1, 'proto', x'00')");
    List<TransportContext> contexts = (List<TransportContext>) new DeepLinkHandler(0).apply(db);
    assertEquals(2, contexts.size());
    // The order of the returned list isn't asserted, so it is sorted by backend name first, which
    // puts cct before log.
    contexts.sort((a, b) -> a.getBackendName().compareTo(b.getBackendName()));
    assertEquals("cct", contexts.get(0).getBackendName());
    // Priority column value 2 maps to HIGHEST and 0 maps to DEFAULT.
    assertEquals(Priority.HIGHEST, contexts.get(0).getPriority());
    assertArrayEquals(new byte[] {1, 2}, contexts.get(0).getExtras());
    assertEquals(Priority.DEFAULT, contexts.get(1).getPriority());
    assertNull(contexts.get(1).getExtras());
  }
}
