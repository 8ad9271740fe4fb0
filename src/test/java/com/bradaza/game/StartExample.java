package com.bradaza.game;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric plays the host and the engine. It builds MainActivity through
 * GameApplication and its lifecycle, then calls some of the @Keep methods as the engine would and
 * prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() {
    MainActivity activity = StartupTest.start();
    ShadowLooper.idleMainLooper();
    assertNotNull(GameApplication.appContext);
    System.out.println("system region: " + activity.getSystemRegion());
    System.out.println("app version: " + activity.getAppVersion() + " (" + activity.getAppVersionCode() + ")");
    System.out.println("orientation: " + activity.getOrientation() + ", mode " + activity.getOrientationMode());
    System.out.println("disk: " + activity.getDiskAvailableMemory() + " of " + activity.getDiskTotalMemory() + " GiB");
    System.out.println("permissions 2 granted: " + activity.checkPermissions(2));
  }
}
