/*
 * Stand-in for the AppsFlyer attribution SDK (not served here, and an ad attribution service):
 * events are kept in memory, the install id is made once and kept in the app's preferences, and
 * once started, each activity that resumes with a new intent carrying data has its deep link
 * resolved from the data's deep_link_value parameter and handed to the subscribed listener.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkError;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib implements Application.ActivityLifecycleCallbacks {
  private static final AppsFlyerLib instance = new AppsFlyerLib();

  public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
  public String devKey;
  private DeepLinkListener deepLinkListener;
  private Intent lastIntent;

  public static AppsFlyerLib getInstance() {
    return instance;
  }

  public void subscribeForDeepLink(DeepLinkListener listener) {
    deepLinkListener = listener;
  }

  public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
    if (this.devKey == null) {
      ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }
    this.devKey = devKey;
    // Calls onSuccess at once and never onError, whereas the AppsFlyer SDK reports the outcome of
    // its launch request later.
    listener.onSuccess();
  }

  public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    events.add(new Pair<>(eventName, eventValues));
  }

  public String getAppsFlyerUID(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    String uid = prefs.getString("uid", null);
    if (uid == null) {
      uid = UUID.randomUUID().toString();
      prefs.edit().putString("uid", uid).commit();
    }
    return uid;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Intent intent = activity.getIntent();
    if (deepLinkListener == null || intent == null || intent.getData() == null || intent == lastIntent) {
      return;
    }
    lastIntent = intent;
    DeepLinkResult result;
    try {
      String value = intent.getData().getQueryParameter("deep_link_value");
      result = value == null
          ? new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null)
          : new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(value), null);
    } catch (UnsupportedOperationException e) {
      result = new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkError.UNEXPECTED);
    }
    deepLinkListener.onDeepLinking(result);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}
}
