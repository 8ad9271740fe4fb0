package host;

import com.bradaza.game.MainActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Engine part for tests: keeps what the keyboard dialog hands to the engine. */
@Implements(MainActivity.class)
public class KeyboardCallbackShadow extends ShadowActivity {
  public static String sent;
  public static String cancelled;

  @Implementation
  protected static void nativeCallKeyboardCallback(String text) {
    sent = text;
  }

  @Implementation
  protected static void nativeCallKeyboardCallbackCancelled(String text) {
    cancelled = text;
  }
}
