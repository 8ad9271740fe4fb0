/*
 * Calls the static MainActivity.onDialogConfirmed on any dialog button click, ignoring which
 * button was pressed.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.bradaza.game.MainActivity;

public final class MainActivityClickListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    MainActivity.onDialogConfirmed();
  }
}
