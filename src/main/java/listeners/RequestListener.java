package listeners;

import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

/**
 * Hears how an AppsFlyer request ended and logs it: success, or the error's code and description.
 */
public class RequestListener implements AppsFlyerRequestListener {
  public final int kind;
  public final boolean flag;

  public RequestListener(int kind, boolean flag) {
    this.kind = kind;
    this.flag = flag;
  }

  @Override
  public void onSuccess() {
    Log.d("AppsFlyerWrapper", "Request " + kind + " succeeded");
  }

  @Override
  public void onError(int code, String description) {
    Log.d("AppsFlyerWrapper", "Request " + kind + " failed: " + code + " " + description);
  }
}
