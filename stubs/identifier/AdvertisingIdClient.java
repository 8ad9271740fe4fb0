/*
 * Stand-in for the device's advertising id service (Google Play services, not served here): the
 * id is a random UUID made on first use and kept in the app's preferences, as the service keeps
 * one id per device until it is reset.
 */
package identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIdClient {
  public static final class Info {
    public final String id;

    public Info(String id) {
      this.id = id;
    }
  }

  public static Info getAdvertisingIdInfo(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).commit();
    }
    return new Info(id);
  }
}
