/* Stand-in for Braze's configuration (Braze is not served here): the values the wrapper sets. */
package com.braze.configuration;

public final class BrazeConfig {
  public String apiKey;
  public String customEndpoint;
  public boolean firebaseCloudMessagingRegistrationEnabled;
  public String firebaseCloudMessagingSenderIdKey;

  public static final class Builder {
    private final BrazeConfig config = new BrazeConfig();

    public Builder setApiKey(String apiKey) {
      config.apiKey = apiKey;
      return this;
    }

    public Builder setCustomEndpoint(String endpoint) {
      config.customEndpoint = endpoint;
      return this;
    }

    public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
      config.firebaseCloudMessagingRegistrationEnabled = enabled;
      return this;
    }

    public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
      config.firebaseCloudMessagingSenderIdKey = senderIdKey;
      return this;
    }

    /**
     * Returns the builder's one object, so later setter calls still change it; Braze's build makes
     * a new config.
     */
    public BrazeConfig build() {
      return config;
    }
  }
}
