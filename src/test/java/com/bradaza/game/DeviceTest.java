/*
 * Drives MainActivity's device queries under Robolectric. Battery state comes from sticky
 * broadcasts, and disk state and sizes come from registered StatFs figures. The advertising id,
 * network type, signal level, vibration, clipboard and orientation are checked as well.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import host.AdvertisingIdShadow;
import host.MobileDataShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
  /**
   * Scale is fixed at 50, so level is read as a share of 50. Temperature is given in tenths of a
   * degree: 312 becomes 31.2.
   */
  static Intent battery(int level, int plugged) {
    return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 50)
        .putExtra("status", 2).putExtra("plugged", plugged).putExtra("temperature", 312);
  }

  @Test
  @Config(shadows = AdvertisingIdShadow.class)
  public void readyToDrawRegistersBatteryReceiverChecksDiskAndReadsAdvertisingId() throws Exception {
    MainActivity activity = start();
    AdvertisingIdShadow.id = null;
    // The external volume gets 1000 blocks with 50 free.
    ShadowStatFs.registerStats(activity.getExternalStorageDirectory(), 1000, 50, 50);
    // Level 45 of scale 50 gives 90 percent, and plugged value 4 is reported as pluggedType 3.
    activity.sendStickyBroadcast(battery(45, 4));
    activity.onReadyToDraw();
    // Receiver registration and the results are handed through the main looper, so it is run
    // before anything is read.
    ShadowLooper.idleMainLooper();
    BatteryLevelReceiver receiver = activity.getBatteryReceiver();
    assertNotNull(receiver);
    assertEquals(90, receiver.batteryState.level);
    assertTrue(receiver.batteryState.charging);
    assertEquals(3, receiver.batteryState.pluggedType);
    assertEquals(31.2f, receiver.batteryState.temperature, 0.001f);
    // 50 free blocks out of 1000 give disk state 3. Later, 0 free gives 2 and 100 free gives 4.
    assertEquals(3, activity.getLastDiskState());
    // No Play services on this host: the real client fails and the engine gets an empty id.
    StartupTest.waitFor(() -> AdvertisingIdShadow.id != null);
    assertEquals("", AdvertisingIdShadow.id);
    assertTrue(ShadowLog.getLogsForTag("GameApplication").stream()
        .anyMatch(log -> log.msg.startsWith("Failed to retrieve Advertising ID")));

    // 5 of 50 is 10 percent, and plugged value 7 isn't mapped, so it comes back as -1.
    activity.sendStickyBroadcast(battery(5, 7));
    ShadowLooper.idleMainLooper();
    assertEquals(10, receiver.batteryState.level);
    assertEquals(-1, receiver.batteryState.pluggedType);

    ShadowStatFs.registerStats(activity.getExternalStorageDirectory(), 1000, 0, 0);
    MainActivity.checkDiskSpace(activity);
    assertEquals(2, activity.getLastDiskState());
    ShadowStatFs.registerStats(activity.getExternalStorageDirectory(), 1000, 100, 100);
    MainActivity.checkDiskSpace(activity);
    assertEquals(4, activity.getLastDiskState());
  }

  @Test
  @Config(shadows = MobileDataShadow.class)
  public void networkSignalDiskVibrationClipboardAndOrientation() {
    MainActivity activity = start();
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the type is NO_CONNECTION. A connected Wi-Fi info then reports its
    // type name.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertEquals("NO_CONNECTION", activity.getNetworkType());
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
        true, NetworkInfo.State.CONNECTED);
    // The reported string is the info's type name, so that field is set directly.
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    assertEquals("WIFI", activity.getNetworkType());

    // A new cellular level reaches the engine with that level, scaled to 0..100.
    TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    // Level 3 becomes 75, which is 25 per level.
    shadowOf(telephony).setSignalStrength(new SignalStrength() {
      @Override
      public int getLevel() {
        return 3;
      }
    });
    assertEquals(75, MobileDataShadow.level);

    // Disk figures come from the user data volume plus the external files volume, in whole GiB.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 3 * 262144, 2 * 262144, 2 * 262144);
    ShadowStatFs.registerStats(activity.getExternalStorageDirectory(), 262144, 1000, 1000);
    assertEquals(2, activity.getDiskAvailableMemory());
    assertEquals(4, activity.getDiskTotalMemory());

    // vibrate(300, 0) starts the helper's vibrator for 300 ms.
    activity.vibrate(300, 0);
    assertTrue(shadowOf(activity.getVibrationHelper().vibrator).isVibrating());
    assertEquals(300, shadowOf(activity.getVibrationHelper().vibrator).getMilliseconds());

    activity.setClipboardData("code-123");
    assertEquals("code-123", activity.getClipboardData());

    // Mode 2 requests sensor landscape and is kept as the orientation mode.
    activity.requestOrientation(2);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    assertEquals(2, activity.getOrientationMode());
  }
}
