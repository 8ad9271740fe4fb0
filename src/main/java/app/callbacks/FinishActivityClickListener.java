/*
 * Finishes the activity when any dialog button using this listener is clicked, whichever button it
 * is.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.bradaza.game.MainActivity;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
  public final MainActivity activity;

  public FinishActivityClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    this.activity.finish();
  }
}
