/*
 * Adjusts the music stream volume through the manager's AudioManager and shows the system volume
 * UI.
 */
package app.callbacks;

import android.media.AudioManager;

import com.bradaza.game.AppAudioManager;

public final class VolumeAdjustTask implements Runnable {
  public final AppAudioManager audioManager;
  public final int direction;

  public VolumeAdjustTask(AppAudioManager audioManager, int dir) {
    this.audioManager = audioManager;
    this.direction = dir;
  }

  @Override
  public final void run() {
    // direction goes straight through as the adjustStreamVolume direction, such as ADJUST_RAISE or
    // ADJUST_LOWER.
    this.audioManager.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, this.direction, AudioManager.FLAG_SHOW_UI);
  }
}
