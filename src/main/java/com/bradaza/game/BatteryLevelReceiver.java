/*
 * Reports battery state to native code: readBatteryState builds a snapshot from the sticky
 * ACTION_BATTERY_CHANGED intent and power-save mode, the constructor sends the first snapshot, and
 * onReceive sends only what changed. The low flag, level, power save and temperature travel
 * together in one native call; charging and plug type travel in the other.
 */
package com.bradaza.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import androidx.annotation.Keep;

import app.callbacks.ConfigState;

import java.util.HashMap;

public class BatteryLevelReceiver
    extends BroadcastReceiver
{
  /**
   * Maps raw EXTRA_PLUGGED values to consecutive codes 0 to 4; any value not listed, including the
   * -1 used when the extra is missing, becomes -1.
   */
  public static final HashMap<Integer, Integer> MOBILE_PLUGGED_TYPE_MAP = new HashMap<>();

  /**
   * The last values sent to native code; onReceive compares each new snapshot against it.
   */
  public ConfigState batteryState;

  @Keep
  public native void nativeBatteryChargingState(boolean isCharging, int chargingType);

  @Keep
  public native void nativeBatteryLevelReceiver(boolean isEnabled, int batteryPercentage, boolean isBatterySaver, float impactRating);

  public BatteryLevelReceiver()
  {
    batteryState = readBatteryState();
    // UnsatisfiedLinkError is a LinkageError, so a native library that is not loaded is logged
    // instead of failing construction; onReceive has no such guard.
    try
    {
      nativeBatteryLevelReceiver(batteryState.batteryLow, batteryState.level, batteryState.powerSave, batteryState.temperature);
      nativeBatteryChargingState(batteryState.charging, batteryState.pluggedType);
    }
    catch (LinkageError e)
    {
      GameApplication.logError("Failed to update battery state", e);
    }
  }

  public static ConfigState readBatteryState()
  {
    ConfigState state = new ConfigState();

    state.batteryLow = false;
    state.level = 0;
    state.temperature = -1.0f;
    state.powerSave = false;
    state.charging = false;
    state.pluggedType = 0;

    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    // Registering a null receiver only returns the current sticky battery intent; nothing stays
    // registered.
    Intent intent = GameApplication.appContext.registerReceiver(null, filter);

    state.batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);

    // Scaled to a percentage and truncated: level 2 of scale 3 gives 66, and level 45 of scale 50
    // gives 90.
    state.level = (int) (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.0F / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));


    state.powerSave = ((PowerManager)GameApplication.appContext.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();

    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

    // A full battery counts as charging.
    state.charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

    Integer mapped = MOBILE_PLUGGED_TYPE_MAP.get(plugged);
    state.pluggedType = (mapped != null) ? mapped.intValue() : -1;

    // Extra is in tenths of a degree Celsius
    state.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10.0F;


    return state;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    ConfigState internalConfigState = readBatteryState();
    // Temperature has to move by 0.5 degrees from the last reported value. Going from 30.0 to 30.4
    // sends nothing, and since batteryState keeps 30.0, a later 30.5 is sent.
    if (internalConfigState.batteryLow != batteryState.batteryLow || internalConfigState.level
        != batteryState.level || internalConfigState.powerSave
        != batteryState.powerSave || Math.abs(internalConfigState.temperature
        - batteryState.temperature) >= 0.5F) {
      batteryState.batteryLow = internalConfigState.batteryLow;
      batteryState.level = internalConfigState.level;
      batteryState.powerSave = internalConfigState.powerSave;
      batteryState.temperature = internalConfigState.temperature;
      nativeBatteryLevelReceiver(internalConfigState.batteryLow, internalConfigState.level, internalConfigState.powerSave, internalConfigState.temperature);
    }
    // Charging state is compared separately, so a plug change reports through the charging call
    // alone.
    if (internalConfigState.charging
        != batteryState.charging || internalConfigState.pluggedType
        != batteryState.pluggedType) {
      batteryState.charging = internalConfigState.charging;
      batteryState.pluggedType = internalConfigState.pluggedType;
      nativeBatteryChargingState(internalConfigState.charging, internalConfigState.pluggedType);
    }
  }

  static {
    // Runs once at class load, before any snapshot maps a plug value.
    try
    {
      MOBILE_PLUGGED_TYPE_MAP.put(Integer.valueOf(0), Integer.valueOf(0));
      MOBILE_PLUGGED_TYPE_MAP.put(Integer.valueOf(1), Integer.valueOf(1));
      MOBILE_PLUGGED_TYPE_MAP.put(Integer.valueOf(2), Integer.valueOf(2));
      MOBILE_PLUGGED_TYPE_MAP.put(Integer.valueOf(4), Integer.valueOf(3));
      MOBILE_PLUGGED_TYPE_MAP.put(Integer.valueOf(8), Integer.valueOf(4));
    }
    catch (Exception e)
    {
      GameApplication.logError("Failed to populate MOBILE_PLUGGED_TYPE_MAP", e);
    }
  }
}
