/* Stand-in for AppsFlyer's deep link error (AppsFlyer is not served here): a link that could not be read. */
package com.appsflyer.deeplink;

public enum DeepLinkError { UNEXPECTED }
