package host;

import com.bradaza.game.AdvertisingId;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: keeps the advertising id handed to the engine. */
@Implements(AdvertisingId.class)
public class AdvertisingIdShadow {
  public static String id;

  @Implementation
  protected static void setAdvertisingId(String advertisingId) {
    id = advertisingId;
  }
}
