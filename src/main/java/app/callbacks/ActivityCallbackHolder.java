/*
 * Holds the activity as both a dialog cancel and dismiss listener; InputDialogTask installs one as
 * the keyboard dialog's request.
 */
package app.callbacks;

import com.bradaza.game.MainActivity;

public final class ActivityCallbackHolder implements DialogCancelListener, DialogDismissListener {
  public final MainActivity activity;

  public ActivityCallbackHolder(MainActivity activity) {
    this.activity = activity;
  }
}
