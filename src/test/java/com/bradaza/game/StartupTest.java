/*
 * Robolectric tests of the app's start: a meta fetch from a local HTTP server reached through the
 * shadowed meta URL, the meta parsing rules, a meta server that never answers, and a denied
 * permission that ends in a closing alert. Each activity test builds MainActivity through start,
 * which resets its static instance fields first, and waitFor runs the main looper while background
 * work finishes. The static fields of MetaFetchTask, RegionDetectionTask, MetaUrlShadow and
 * BootstrapResultShadow are shared between tests, so each test sets the ones it reads before
 * acting.
 */
package com.bradaza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.bradaza.game.preenginetasks.MetaFetchTask;
import com.bradaza.game.preenginetasks.RegionDetectionTask;
import com.sun.net.httpserver.HttpServer;
import host.BootstrapResultShadow;
import host.ExitCatcher;
import host.MetaUrlShadow;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MetaUrlShadow.class)
public class StartupTest {
  /**
   * Polls done for up to 20000 ms, running pending main-looper work and sleeping 20 ms between
   * checks, so background threads that post back to the main thread can finish; the last check
   * fails the test if the deadline passes first.
   */
  static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  /** One process holds one MainActivity: each test starts as a fresh process would. */
  static MainActivity start() {
    return start(null);
  }

  /**
   * Clears MainActivity's static instanceCount and instance so the built activity sees no earlier
   * one; setup() then takes it through create, start and resume, and a null intent is allowed, as
   * start() passes.
   */
  static MainActivity start(android.content.Intent intent) {
    MainActivity.instanceCount = 0;
    MainActivity.instance = null;
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  @Test
  public void bootstrapFetchesMetaSetsRegionAndShowsSplash() throws Exception {
    // Port 0 lets the system pick a free port, which is read back into the meta URL below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/meta.json", exchange -> {
      byte[] body = "{\"region_detection_option\":0,\"pre_login_GVS\":false}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    MetaUrlShadow.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/meta.json";
    // Reset so a finished flag left by an earlier test does not count.
    MetaFetchTask.finished = false;
    // Set to true first, so the false asserted below can only come from the served pre_login_GVS
    // value.
    MetaFetchTask.preLoginGvsEnabled = true;
    RegionDetectionTask.finished = false;
    try {
      MainActivity activity = start();
      // The activity dropping its splash semaphore is the sign, in these tests, that the bootstrap
      // has run.
      waitFor(() -> activity.getSplashSemaphore() == null);
      assertFalse(activity.isUsingPreLoginGVS());
      assertTrue(RegionDetectionTask.finished);
      assertEquals("US", activity.getGeoIPRegion());
      assertEquals("US", activity.getSystemRegion());
      String splash = shadowOf(activity.getWebDialog().webView).getLastLoadedUrl();
      // The URL is passed as the message so a failure shows what was actually loaded.
      assertTrue(splash, splash.startsWith("file:///android_asset/bootstrap/splash.html?locale=en_US"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void stalledMetaServerStillReleasesTheBootstrap() throws Exception {
    // A loopback socket with backlog 1 that is never accepted or answered: the connection opens
    // but no reply comes, so fetchMeta must release the semaphore on its own.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      MetaUrlShadow.url = "http://127.0.0.1:" + silent.getLocalPort() + "/meta.json";
      MetaFetchTask task = new MetaFetchTask();
      // Zero permits, so tryAcquire only succeeds once fetchMeta releases one.
      task.semaphore = new Semaphore(0);
      // On its own thread, so a hang in fetchMeta shows up as the 20-second tryAcquire failing
      // rather than blocking the test.
      new Thread(() -> MetaFetchTask.fetchMeta(task)).start();
      assertTrue(task.semaphore.tryAcquire(20, TimeUnit.SECONDS));
    }
  }

  @Test
  public void metaRules() {
    MetaFetchTask.regionDetectionEnabled = false;
    // Options 1 and 2 turn region detection on and off; a non-boolean pre_login_GVS and text that
    // is not JSON both make parseMeta return false.
    assertTrue(MetaFetchTask.parseMeta("{\"region_detection_option\":1}"));
    assertTrue(MetaFetchTask.regionDetectionEnabled);
    assertTrue(MetaFetchTask.parseMeta("{\"region_detection_option\":2}"));
    assertFalse(MetaFetchTask.regionDetectionEnabled);
    assertFalse(MetaFetchTask.parseMeta("{\"pre_login_GVS\":\"maybe\"}"));
    assertFalse(MetaFetchTask.parseMeta("not json"));
  }

  /** finish() ends the process: the exit is caught here as the test's signal that the app closed. */
  @SuppressWarnings("removal")
  static void expectExit(Runnable action) {
    // ExitCatcher turns System.exit into a SecurityException with the message "exit " plus the
    // status, so the assert below checks for status 0; finally removes the security manager
    // whatever the outcome.
    System.setSecurityManager(new ExitCatcher());
    try {
      action.run();
      // Its AssertionError is not a SecurityException, so it passes through the catch and fails
      // the test.
      fail("the app did not close");
    } catch (SecurityException expected) {
      assertEquals("exit 0", expected.getMessage());
    } finally {
      System.setSecurityManager(null);
    }
  }

  /**
   * BootstrapResultShadow records the argument of nativeBootstrapPermissionsResult in its static
   * granted field.
   */
  @Test
  @Config(shadows = BootstrapResultShadow.class)
  public void deniedBootstrapPermissionsShowClosingAlertWhoseOkReportsAndFinishes() {
    MainActivity activity = start();
    // Request code 0 with a single result of -1, PackageManager.PERMISSION_DENIED.
    activity.onRequestPermissionsResult(0, new String[] {"android.permission.POST_NOTIFICATIONS"}, new int[] {-1});
    AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Permissions Denied", shadowOf(alert).getTitle().toString());
    assertFalse(shadowOf(alert).isCancelable());
    // Cleared after the alert appears, so the FALSE asserted below comes from the OK click and not
    // from the denial itself.
    BootstrapResultShadow.granted = null;
    expectExit(() -> {
      alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Runs the work the click posted, so the exit happens inside expectExit.
      ShadowLooper.idleMainLooper();
    });
    assertEquals(Boolean.FALSE, BootstrapResultShadow.granted);
    assertTrue(activity.isFinishing());
  }
}
