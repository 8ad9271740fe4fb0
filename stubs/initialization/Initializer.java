/*
 * Stand-in for Firebase's start-up: Firebase's components are found through merged library
 * manifests, which this build does not make, and its services need Google Play services. It keeps
 * the application context that the analytics and messaging stand-ins work in.
 */
package initialization;

import android.content.Context;

public final class Initializer {
  public static Context context;

  public static void initialize(Context context) {
    Initializer.context = context.getApplicationContext();
  }
}
