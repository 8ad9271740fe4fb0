package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: keeps the bootstrap result that MainActivity reports. */
@Implements(className = "com.bradaza.game.MainActivity$Companion")
public class BootstrapResultShadow {
  public static Boolean granted;

  @Implementation
  protected static void nativeBootstrapPermissionsResult(boolean allPermissionsGranted) {
    granted = allPermissionsGranted;
  }
}
