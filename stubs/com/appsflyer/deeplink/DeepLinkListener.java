/* Stand-in for AppsFlyer's deep link listener (AppsFlyer is not served here). */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
  void onDeepLinking(DeepLinkResult deepLinkResult);
}
