/*
 * Holds a final reference to the activity and has no behavior of its own.
 */
package app.callbacks;

import com.bradaza.game.MainActivity;

public final class ActivityRef {
  public final MainActivity activity;

  public ActivityRef(MainActivity activity) {
    this.activity = activity;
  }
}
