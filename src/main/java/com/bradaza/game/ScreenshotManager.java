package com.bradaza.game;

import android.app.Activity;
import android.os.HandlerThread;

/**
 * Owns the background thread that screenshot work runs on. MainActivity quits it in onDestroy.
 */
public class ScreenshotManager {
  public final Activity activity;
  public HandlerThread handlerThread;

  public ScreenshotManager(Activity activity) {
    this.activity = activity;
    handlerThread = new HandlerThread("ScreenshotManager");
    handlerThread.start();
  }
}
