/* Stand-in for AppsFlyer's deep link result (AppsFlyer is not served here): a status with the link or the error. */
package com.appsflyer.deeplink;

public final class DeepLinkResult {
  public enum Status { FOUND, NOT_FOUND, ERROR }

  private final Status status;
  private final DeepLink deepLink;
  private final DeepLinkError error;

  public DeepLinkResult(Status status, DeepLink deepLink, DeepLinkError error) {
    this.status = status;
    this.deepLink = deepLink;
    this.error = error;
  }

  public Status getStatus() {
    return status;
  }

  public DeepLink getDeepLink() {
    return deepLink;
  }

  public DeepLinkError getError() {
    return error;
  }
}
