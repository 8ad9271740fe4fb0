/*
 * Stand-in for Firebase's start-up (Firebase is not served here): it keeps the application
 * context that the analytics and messaging stand-ins work in.
 */
package initialization;

import android.content.Context;

public final class Initializer {
  public static Context context;

  public static void initialize(Context context) {
    Initializer.context = context.getApplicationContext();
  }
}
