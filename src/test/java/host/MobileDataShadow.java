package host;

import com.bradaza.game.NetworkStateManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: keeps the last mobile signal level reported to the engine. */
@Implements(NetworkStateManager.class)
public class MobileDataShadow {
  public static int level = -1;

  @Implementation
  protected static void nativeMobileDataStateChanged(boolean connected, int level, boolean isRoaming, boolean isLte) {
    MobileDataShadow.level = level;
  }
}
