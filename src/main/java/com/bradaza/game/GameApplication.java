package com.bradaza.game;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;

import app.callbacks.DeepLinkHandler;

import com.appsflyer.AppsFlyerLib;

import watchdog.AnrMonitor;

/**
 * The application object named in the manifest. It keeps the application context for the classes
 * that read it statically, owns the shared ANR monitor and hands itself to the wrappers that need
 * it.
 */
public class GameApplication extends Application implements Configuration.Provider {
  private static final String TAG = "GameApplication";

  public static Context appContext;

  public static AnrMonitor anrMonitor;

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    anrMonitor = new AnrMonitor(5000);
    DWGooglePlayIntegrity.application = this;
    AppsFlyerWrapper.application = this;
    AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkHandler(0));
  }

  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }

  public static void log(String tag, String message) {
    Log.d(tag, message);
  }

  public static void logInfo(String message) {
    Log.i(TAG, message);
  }

  public static void logError(String message) {
    Log.e(TAG, message);
  }

  public static void logError(String message, Throwable e) {
    Log.e(TAG, message, e);
  }

  public static void logException(String message, Throwable e) {
    Log.e(TAG, message, e);
  }
}
