/* Stand-in for a Braze user (Braze is not served here): the user id, null before one is set. */
package com.braze;

public final class BrazeUser {
  private final String userId;

  BrazeUser(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
