/*
 * Looks up the system vibrator service once, at construction, and holds it.
 */
package support;

import android.content.Context;
import android.os.Vibrator;

public final class VibrationHelper {
  public final Vibrator vibrator;

  public VibrationHelper(Context context) {
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }
}
