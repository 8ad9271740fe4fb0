package host;

import com.bradaza.game.AppsFlyerWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: keeps the deep link value handed to the engine. */
@Implements(AppsFlyerWrapper.class)
public class DeepLinkShadow {
  public static String deepLink;

  @Implementation
  protected static void OnDeepLinkSuccess(String value) {
    deepLink = value;
  }
}
