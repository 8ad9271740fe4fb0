package support;

import android.content.DialogInterface;

import com.bradaza.game.MainActivity;

/**
 * The bootstrap permissions were refused: Ok reports the failed bootstrap and closes the app.
 */
public final class PermissionDeniedListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.bootstrapFailed();
    MainActivity.instance.finish();
  }
}
