/* Stand-in for AppsFlyer's deep link (AppsFlyer is not served here): the deep link value. */
package com.appsflyer.deeplink;

public final class DeepLink {
  private final String deepLinkValue;

  public DeepLink(String deepLinkValue) {
    this.deepLinkValue = deepLinkValue;
  }

  public String getDeepLinkValue() {
    return deepLinkValue;
  }

  @Override
  public String toString() {
    return "{\"deep_link_value\":\"" + deepLinkValue + "\"}";
  }
}
