/*
 * Robolectric tests of the store and review wrappers with no Play Store present: StoreShadow
 * records each native report of GooglePlayStore as one line, and the review test waits for the
 * PlayCore log line of the library's failure.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import host.StoreShadow;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** No Play Store on this host: billing is unavailable (unpaid) and the review library fails by itself. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
  @Test
  @Config(shadows = StoreShadow.class)
  public void storeReportsBillingUnavailableAndTheLibraryCodesOfEachCall() throws Exception {
    MainActivity activity = start();
    StoreShadow.reports.clear();
    // 42 is the handle that every report carries back, as the expected list shows.
    GooglePlayStore store = new GooglePlayStore(activity, 42);
    store.connect();
    store.queryProductDetails(new String[] {"gems_100"}, "inapp");
    store.queryPurchases("inapp");
    store.consumePurchase("gems_100", "token-1");
    // Each of the four calls reports once; waiting for at least four lets the asynchronous billing
    // callbacks arrive before the asserts.
    StartupTest.waitFor(() -> StoreShadow.reports.size() >= 4);
    // 3 is the billing library's BILLING_UNAVAILABLE response code, the same code the
    // connectFailed report carries.
    assertEquals(3, store.connectionState);
    assertEquals(List.of("connectFailed 42 3", "productDetails 42 -1 []", "purchases 42 -1 []", "consume 42 gems_100 -1 token-1"),
        StoreShadow.reports);
  }

  @Test
  public void reviewRequestEndsInTheLibraryFailureWithNoFlow() throws Exception {
    MainActivity activity = start();
    AppReview.requestAppReview(activity);
    StartupTest.waitFor(() -> ShadowLog.getLogsForTag("PlayCore").stream()
        .anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
    ShadowLooper.idleMainLooper();
    // Nothing was started, so no review flow was launched after the failure.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
