/*
 * Checks that blocking and async integrity token requests both carry the library's error code when
 * it refuses. Both paths must report the same code.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.HelperCallback;

/** No Play Store on this host: the served library refuses, and its error code reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityTest {
  /**
   * Runs the blocking call on a pool thread and waits up to 30 seconds for it. A returned token
   * fails the test, and a thrown exception yields its error code.
   */
  static int blockingCode(String nonce, int timeout) throws Exception {
    CompletableFuture<Integer> code = CompletableFuture.supplyAsync(() -> {
      try {
        DWGooglePlayIntegrity.getIntegrityToken(nonce, timeout);
        throw new AssertionError("a token came back");
      } catch (DWGooglePlayIntegrityException e) {
        return e.getErrorCode();
      }
    });
    return code.get(30, TimeUnit.SECONDS);
  }

  @Test
  public void blockingAndAsyncRequestsCarryTheLibraryErrorCode() throws Exception {
    start();
    int code = blockingCode("bm9uY2U", 10000);
    assertEquals(-2, code); // PLAY_STORE_NOT_FOUND
    // A timeout of 0 yields the same code as 10000.
    assertEquals(code, blockingCode("bm9uY2U", 0));

    DWGooglePlayIntegrityJNIHelper helper = new DWGooglePlayIntegrityJNIHelper();
    DWGooglePlayIntegrityAsyncTask.initialize(GameApplication.appContext);
    // The async path reports through HelperCallback into the helper's fields. The test polls
    // isTaskComplete, then expects no response and the same code.
    DWGooglePlayIntegrityAsyncTask.performTask("bm9uY2U", new HelperCallback(helper));
    StartupTest.waitFor(() -> helper.isTaskComplete);
    assertNull(helper.integrityTaskResponse);
    assertEquals(code, helper.exceptionRef.getErrorCode());
  }

  @Test
  public void nullNonceThrows() {
    start();
    try {
      DWGooglePlayIntegrityAsyncTask.initialize(GameApplication.appContext);
      // A null nonce is rejected at once with a NullPointerException whose message is Null nonce.
      DWGooglePlayIntegrityAsyncTask.performTask(null, new HelperCallback(new DWGooglePlayIntegrityJNIHelper()));
      fail();
    } catch (NullPointerException e) {
      assertEquals("Null nonce", e.getMessage());
    }
  }
}
