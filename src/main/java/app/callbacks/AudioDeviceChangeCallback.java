/*
 * Reacts each time audio devices are added or removed: it logs how many changed together with the
 * manager's current hasHeadphones result, then calls AppAudioManager.selectAudioDevice so output
 * is chosen again for the new device set. Both handlers do the same work, and only the logged verb
 * differs.
 */
package app.callbacks;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.util.Log;

import com.bradaza.game.AppAudioManager;

public final class AudioDeviceChangeCallback extends AudioDeviceCallback {
  public final AppAudioManager audioManager;

  public AudioDeviceChangeCallback(AppAudioManager audioManager) {
    this.audioManager = audioManager;
  }

  @Override
  public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
    int length = audioDeviceInfoArr.length;
    AppAudioManager appAudioManager = this.audioManager;
    Log.i("AppAudioManager", "Added " + length + " devices and hasHeadphones:" + appAudioManager.hasHeadphones());
    AppAudioManager.selectAudioDevice(appAudioManager);
  }

  @Override
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
    int length = audioDeviceInfoArr.length;
    AppAudioManager appAudioManager = this.audioManager;
    Log.i("AppAudioManager", "Removed " + length + " devices and hasHeadphones:" + appAudioManager.hasHeadphones());
    AppAudioManager.selectAudioDevice(appAudioManager);
  }
}
