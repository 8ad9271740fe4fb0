/*
 * Connects one Activity to the Braze SDK. initialize configures Braze with an API key, a custom
 * endpoint and an FCM sender id, and registers a lifecycle listener on the application.
 * registerToken and updateUserId then pass the push token and the user id to the Braze instance
 * for that activity.
 */
package com.bradaza.game;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.braze.support.BrazeLogger;

import java.util.Objects;

import lifecycle.ActivityLifecycleListener;

public class BrazeWrapper {
  public final Activity activity;

  @Keep
  public BrazeWrapper(Activity activity) {
    this.activity = activity;
  }

  @Keep
  public String getAppId() {
    return activity.getApplicationContext().getPackageName();
  }

  @Keep
  public boolean initialize(String brazeApiKey, String senderIdKey, String brazeUrl) {
    BrazeConfig brazeConfig = new BrazeConfig.Builder()
        .setApiKey(brazeApiKey)
        .setCustomEndpoint(brazeUrl)
        .setIsFirebaseCloudMessagingRegistrationEnabled(false)
        .setFirebaseCloudMessagingSenderIdKey(senderIdKey)
        .build();

    // The log level is set before configure, so Braze messages below WARN are suppressed from
    // setup onward.
    BrazeLogger.setLogLevel(Log.WARN);
    Braze.configure(activity, brazeConfig);

    // Register new listeners
    activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

    Braze.getInstance(activity).getCurrentUser();

    return true;
  }

  @Keep
  public void registerToken(String token) {
    Braze.getInstance(activity).getCurrentUser();
    Braze.getInstance(activity).setRegisteredPushToken(token);
  }

  @Keep
  public void updateUserId(String userId) {
    // Objects.equals handles null ids, and only a real change switches the user and flushes queued
    // data immediately instead of waiting for the next scheduled upload.
    if (!Objects.equals(Braze.getInstance(activity).getCurrentUser().getUserId(), userId)) {
      Braze.getInstance(activity).changeUser(userId);
      Braze.getInstance(activity).requestImmediateDataFlush();
    }
  }
}
