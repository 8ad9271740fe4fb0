/*
 * Stand-in for the Braze engagement SDK (not served here): one instance per process holding the
 * configuration, the current user and the registered push token. There is no Braze server, so a
 * flush only counts the request.
 */
package com.braze;

import android.content.Context;

import com.braze.configuration.BrazeConfig;

public final class Braze {
  private static Braze instance;

  public BrazeConfig config;
  public String registeredPushToken;
  public int flushRequests;
  private BrazeUser currentUser = new BrazeUser(null);

  public static synchronized void configure(Context context, BrazeConfig config) {
    getInstance(context).config = config;
  }

  public static synchronized Braze getInstance(Context context) {
    if (instance == null) {
      instance = new Braze();
    }
    return instance;
  }

  public BrazeUser getCurrentUser() {
    return currentUser;
  }

  public void changeUser(String userId) {
    currentUser = new BrazeUser(userId);
  }

  public void setRegisteredPushToken(String token) {
    registeredPushToken = token;
  }

  public void requestImmediateDataFlush() {
    flushRequests++;
  }
}
