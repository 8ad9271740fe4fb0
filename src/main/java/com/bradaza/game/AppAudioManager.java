/*
 * Handles game audio for native code: it ranks connected outputs, switches the audio mode and
 * communication device to match, queues volume steps, and owns the echo canceler, gain control and
 * noise suppressor built for a native audio session. start registers deviceCallback on the main
 * thread and runs selectAudioDevice once. selectAudioDevice stores the best rank in
 * deviceSelection; when the rank changes, it reroutes through applyAudioRouting and reports
 * headphone presence to native code. setMicEnabled reroutes with the stored rank, so the mic flag
 * and the device rank together choose the mode.
 */
package com.bradaza.game;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import app.callbacks.AudioDeviceChangeCallback;
import app.callbacks.VolumeAdjustTask;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppAudioManager
{

  /**
   * Used in setMode to keep the volume keys on the music stream after each mode change.
   */
  public final MainActivity activity;

  public final AudioManager audioManager;

  /**
   * Created bound to this manager; start registers it with a main-thread Handler.
   */
  public final AudioDeviceChangeCallback deviceCallback;

  /**
   * A single worker thread, so volume steps submitted by adjustVolume run one at a time in the
   * order submitted.
   */
  public final ExecutorService executor;

  /**
   * Each effect field is null until its Create method succeeds and is set back to null by its
   * Destroy method; the Create, Destroy and SetEnable methods use this to tell whether an effect
   * exists.
   */
  public AutomaticGainControl automaticGainControl;

  public NoiseSuppressor noiseSuppressor;

  public AcousticEchoCanceler acousticEchoCanceler;

  /**
   * The output rank last applied by selectAudioDevice, 0 to 3. It starts at 0, so the first scan
   * that finds a ranked device triggers routing, while a scan that finds nothing ranked changes
   * nothing.
   */
  public int deviceSelection = 0;
  /**
   * The last mic state given to setMicEnabled; selectAudioDevice reads it to choose between
   * communication and normal mode.
   */
  public boolean micEnabled = false;
  
  public AppAudioManager(MainActivity activity) {
    this.activity = activity;
    audioManager = activity.getSystemService(AudioManager.class);
    deviceCallback = new AudioDeviceChangeCallback(this);
    executor = Executors.newSingleThreadExecutor();
    // Native setup runs last, after every final field is assigned.
    setAppAudioManager();
  }

  /**
   * Follows audio device changes on the main thread and chooses the device for the current ones.
   */
  public void start() {
    audioManager.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
    selectAudioDevice(this);
  }

  @Keep
  private native void setAppAudioManager();

  @Keep
  private native void onDeviceChangeCallback(boolean hasHeadphones);

  @Keep
  public boolean CreateAEC(int sessionId) {
    // A second call returns true and keeps the existing effect, even if sessionId differs from the
    // one it was made for.
    if (acousticEchoCanceler != null) {
      return true;
    }
    // create returns null when the device cannot provide the effect; the field then stays null, so
    // a later call tries again.
    if ((acousticEchoCanceler = AcousticEchoCanceler.create(sessionId)) == null) {
      Log.e("AppAudioManager", "CreateAEC failed for session " + Integer.toString(sessionId));
      return false;
    }
    return true;
  }

  @Keep
  public boolean CreateAGC(int sessionId) {
    // Same pattern as CreateAEC: an existing gain control is reused without checking the session.
    if (automaticGainControl != null) {
      return true;
    }
    if ((automaticGainControl = AutomaticGainControl.create(sessionId)) == null) {
      Log.e("AppAudioManager", "CreateAGC failed for session " + Integer.toString(sessionId));
      return false;
    }
    return true;
  }

  @Keep
  public boolean CreateNS(int sessionId) {
    if (noiseSuppressor != null) {
      return true;
    }
    if ((noiseSuppressor = NoiseSuppressor.create(sessionId)) == null) {
      Log.e("AppAudioManager", "CreateNS failed for session " + Integer.toString(sessionId));
      return false;
    }
    return true;
  }

  @Keep
  public void DestroyAEC() {
    // The effect is disabled before release, and the field is cleared so Create can rebuild it and
    // a repeated Destroy does nothing.
    if (acousticEchoCanceler != null) {
      acousticEchoCanceler.setEnabled(false);
      acousticEchoCanceler.release();
      acousticEchoCanceler = null;
    }
  }

  @Keep
  public void DestroyAGC() {
    if (automaticGainControl != null) {
      automaticGainControl.setEnabled(false);
      automaticGainControl.release();
      automaticGainControl = null;
    }
  }

  @Keep
  public void DestroyNS() {
    if (noiseSuppressor != null) {
      noiseSuppressor.setEnabled(false);
      noiseSuppressor.release();
      noiseSuppressor = null;
    }
  }

  @Keep
  public boolean SetEnableAEC(boolean enable)
  {
    boolean ret = true;
    if (acousticEchoCanceler == null)
    {
      // Returns false without creating anything when CreateAEC has not succeeded.
      return false;
    }
    if (enable != acousticEchoCanceler.getEnabled()) {
      acousticEchoCanceler.setEnabled(enable);
    }
    // Reads the state back, since setEnabled may leave the effect unchanged; a mismatch makes the
    // result false.
    if (acousticEchoCanceler.getEnabled() != enable) {
      ret = false;
    }
    if (!ret) {
      Log.e("AppAudioManager", "SetEnableAEC failed to set " + Boolean.toString(enable));
    }
    if (enable)
    {
      // hasControl is false when another app holds the effect engine; this only logs a warning and
      // does not change the result.
      if (!acousticEchoCanceler.hasControl()) {
        Log.w("AppAudioManager", "AEC enabled but is not in control!");
      }
    }
    Log.d("AppAudioManager", "AEC enabled!");
    return ret;
  }

  @Keep
  public boolean SetEnableAGC(boolean enable) {
    boolean ret = true;
    // Same steps as SetEnableAEC: false when the effect was not created, and the read-back decides
    // the result.
    if (automaticGainControl == null) {
      return false;
    }
    if (enable != automaticGainControl.getEnabled()) {
      automaticGainControl.setEnabled(enable);
    }
    if (automaticGainControl.getEnabled() != enable) {
      ret = false;
    }
    if (!ret) {
      Log.e("AppAudioManager", "SetEnableAGC failed to set " + Boolean.toString(enable));
    }
    if (enable)
    {
      if (!automaticGainControl.hasControl()) {
        Log.w("AppAudioManager", "AGC enabled but is not in control!");
      }
    }
    Log.d("AppAudioManager", "AGC enabled!");
    return ret;
  }

  @Keep
  public boolean SetEnableNS(boolean enable) {
    boolean ret = true;
    if (noiseSuppressor == null) {
      return false;
    }
    if (enable != noiseSuppressor.getEnabled()) {
      noiseSuppressor.setEnabled(enable);
    }
    if (noiseSuppressor.getEnabled() != enable) {
      ret = false;
    }
    if (!ret) {
      Log.e("AppAudioManager", "SetEnableNS failed to set " + Boolean.toString(enable));
    }
    if (enable)
    {
      if (!noiseSuppressor.hasControl()) {
        Log.w("AppAudioManager", "NS enabled but is not in control!");
      }
    }
    Log.d("AppAudioManager", "NS enabled!");
    return ret;
  }

  /**
   * Returns early when the current communication device already matches: the built-in speaker when
   * enable is true, any other type when false. With no current device it always goes on. When
   * enabling, the first available built-in speaker is chosen; if none is listed, nothing changes.
   */
  @Keep
  public void forceSpeakerphoneForComms(boolean enable) {
    AudioManager audioManager = this.audioManager;
    AudioDeviceInfo device = audioManager.getCommunicationDevice();
    if (device != null) {
      Log.d("AppAudioManager", "forceSpeakerphoneForComms(): " + enable 
      + ". Current Device: " + device.getType());
      if ((device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) == enable) {
        return;
      }
    }

    // Disabling clears any chosen communication device, leaving routing to the system default.
    if (!enable)
    {
      audioManager.clearCommunicationDevice();
    }
    else {
      List<AudioDeviceInfo> availableDevices = audioManager.getAvailableCommunicationDevices();
      for (AudioDeviceInfo availableDevice : availableDevices) {
        if (availableDevice.getType() != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
          continue;
        }
        // A failed set is only logged and the loop still ends, so no later speaker entry is tried.
        if (!audioManager.setCommunicationDevice(availableDevice)) {
          Log.e("AppAudioManager", "Failed to set communication device to speaker");
        }
        break;
      }
    }
  }

  /**
   * Scales the music stream into 0..1; with min 0, max 15 and current 6 the result is 0.4. When max equals
   * min, the max value itself is returned to avoid dividing by zero.
   */
  @Keep
  public float getDeviceVolume() {
    int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int minVolume = this.audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    // The float cast applies to the difference before dividing, so the division is not integer
    // division.
    return (maxVolume == minVolume) ? maxVolume
        : (float) (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - minVolume) / (maxVolume - minVolume);
  }

  /**
   * Counts the same output types that selectAudioDevice ranks 2 or 3; the built-in speaker does
   * not count.
   */
  @Keep
  public boolean hasHeadphones() {
    AudioDeviceInfo[] audioDevices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    for (AudioDeviceInfo deviceInfo : audioDevices) {
      int type = deviceInfo.getType();
      if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
          || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
        return true;
      }
    } 
    return false;
  }

  @Keep
  public void setMicEnabled(boolean isMicEnabled) {
    // Routing is reapplied only on a real change, using the stored deviceSelection. micEnabled is
    // updated afterwards, so applyAudioRouting must take the new value as its argument.
    if (micEnabled != isMicEnabled) {
      applyAudioRouting(deviceSelection, isMicEnabled);
    }
    Log.d("AppAudioManager", "setMicEnabled():" + isMicEnabled);
    micEnabled = isMicEnabled;
  }

  @Keep
  public void setMode(int mode) {
    AudioManager audioManager = this.audioManager;
    // Returns early when the mode is already current, so routing the same selection twice does not
    // reset the mode or the volume stream.
    if (audioManager.getMode() == mode) {
      return;
    }

    String modeStr;
    // The labels only feed the log line; any mode value, known or not, is still passed to
    // AudioManager.setMode.
    switch(mode) {
      case -2:
        modeStr = "INVALID";
        break;
      case 0:
        modeStr = "NORMAL";
        break;
      case 4:
        modeStr = "CALL_SCREENING";
        break;
      case 5:
        modeStr = "CALL_REDIRECT";
        break;
      case 6:
        modeStr = "COMMUNICATION_REDIRECT";
        break;
      case 2:
        modeStr = "IN_CALL";
        break;
      case 3:
        modeStr = "IN_COMMUNICATION";
        break;
      case 1:
        modeStr = "RINGTONE";
        break;
      default:
        modeStr = "UNKNOWN";
    }
    
    Log.d("AppAudioManager", "setMode():".concat(modeStr));
    audioManager.setMode(mode);
    this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Selections 0 and 1 both route to the built-in speaker, in communication mode while the mic
   * is on and normal mode otherwise. Selections 2 and 3 switch to normal mode and clear the
   * communication device. Any other value only logs.
   */
  public final void applyAudioRouting(int deviceSelection, boolean isMicEnabled) {

    switch(deviceSelection)
    {
    case 1:
      setMode(isMicEnabled ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
      forceSpeakerphoneForComms(true);
      return;
    case 0:
      // Selection 0 means the last scan ranked no output; it still routes to the speaker after the
      // error log.
      Log.e("AppAudioManager", "No audio device selected");
      setMode(isMicEnabled ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
      forceSpeakerphoneForComms(true);
      return;
    case 3:
    case 2:
      setMode(AudioManager.MODE_NORMAL);
      forceSpeakerphoneForComms(false);
      return;
    default:
    Log.e("AppAudioManager", "Invalid audio device selection");
    return;
    }
  }
  
  public final boolean adjustVolume(int direction) {
    // Only steps of -1 and 1 are accepted; anything else returns false without queuing work.
    if (direction == -1 || direction == 1) {
      try {
        // true means the step was queued, not that it has run. submit throws once the executor is
        // shut down, for example, and that case returns false.
        executor.submit(new VolumeAdjustTask(this, direction));
        return true;
      } catch (Exception e) {
        Log.e("AppAudioManager", "Failed to adjust volume: " + e);
      } 
    }
    return false;
  }

  public static void selectAudioDevice(AppAudioManager appAudioManager) {
    AudioManager audioManager = appAudioManager.audioManager;
    AudioDeviceInfo[] audioDeviceInfoArr = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    int priority = 0;
    // Highest-priority output sink wins: speaker 1, headset/USB 2, Bluetooth A2DP 3
    for (AudioDeviceInfo deviceInfo : audioDeviceInfoArr) {
      if (!deviceInfo.isSource()) {
        int type =  deviceInfo.getType();
        int devicePriority = 0;
        if (type != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
          if (type != AudioDeviceInfo.TYPE_WIRED_HEADSET && type != AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
            if (type != AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
              if (type != AudioDeviceInfo.TYPE_USB_HEADSET) {
                devicePriority = 0;
              } else {
                devicePriority = 2;
              }
            } else {
              devicePriority = 3;
            }
          } else {
            devicePriority = 2;
          }
        } else {
          devicePriority = 1;
        }
        // Only the highest rank is kept; with the speaker (1) and a Bluetooth A2DP device (3)
        // connected, the result is 3.
        if (devicePriority > priority) {
          priority = devicePriority;
        }
      }
    } 
    
    // Work happens only when the rank changes. Going from 1 to 3, for example, switches to normal
    // mode, clears the communication device, stores 3, then tells native code that headphones are
    // present.
    if (priority != appAudioManager.deviceSelection) {
      appAudioManager.applyAudioRouting(priority, appAudioManager.micEnabled);
      appAudioManager.deviceSelection = priority;
      appAudioManager.onDeviceChangeCallback(appAudioManager.hasHeadphones());
    }
  }
}
