package app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context that the pre-engine tasks run with.
 */
public class GameContext extends ContextWrapper {
  public GameContext(Context base) {
    super(base);
  }
}
