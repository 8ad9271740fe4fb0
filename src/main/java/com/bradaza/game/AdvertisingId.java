/*
 * Passes an advertising id string to native code, and init starts an AdvertisingIdTask holding the
 * given context.
 */
package com.bradaza.game;

import android.content.Context;

import androidx.annotation.Keep;

import app.callbacks.AdvertisingIdTask;

import java.lang.ref.WeakReference;

public class AdvertisingId
{
  @Keep
  private static native void setAdvertisingId(String advertisingId);

  public static void pushAdvertisingId(String advertisingId)
  {
    setAdvertisingId(advertisingId);
  }

  @Keep
  public static void init(Context context) {
    AdvertisingIdTask task = new AdvertisingIdTask();
    // Held weakly so the pending task does not keep the context from being collected.
    task.contextRef = new WeakReference<>(context);
    task.execute();
  }
}
