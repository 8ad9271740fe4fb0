/*
 * Tracks the rotation of the activity's display and calls MainActivity.notifyRotationChanged only
 * when it differs from lastRotation. Added and removed displays are ignored.
 */
package app.callbacks;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.bradaza.game.MainActivity;

public final class DisplayRotationListener implements DisplayManager.DisplayListener {
  public final MainActivity activity;

  public DisplayRotationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDisplayAdded(int displayId) {
  }

  @Override
  public final void onDisplayChanged(int displayId) {
    MainActivity activity = this.activity;
    Display display = activity.getDisplay();
    if (display.getDisplayId() == displayId) {
      int rotation = display.getRotation();
      if (Build.VERSION.SDK_INT >= 34) {
        String model = Build.MODEL;
        // On "SM-" models from API 34 on, the landscape side follows the sign of gravity's x axis.
        if (model != null && model.startsWith("SM-")) {
          // For example a gravityX of 0.0 or more gives ROTATION_90 and -2.5 gives ROTATION_270,
          // whatever getRotation reported.
          if (activity.gravityX >= 0.0f) {
            // gravityX is set by AccelerometerListener.
            rotation = Surface.ROTATION_90;
          } else {
            rotation = Surface.ROTATION_270;
          }
        }
      }
      // Comparing against lastRotation drops display changes that leave the rotation as it was.
      if (rotation != activity.lastRotation) {
        activity.lastRotation = rotation;
        MainActivity.notifyRotationChanged(activity, rotation);
      }
    }
  }

  @Override
  public final void onDisplayRemoved(int displayId) {
  }
}
