/* Stand-in for AppsFlyer's request listener (AppsFlyer is not served here): the outcome of start. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
  void onSuccess();

  void onError(int code, String description);
}
