/*
 * Relays activity lifecycle events to native code: the constructor adds this object to the
 * activity's lifecycleCallbacks, and resume, pause and destroy each go through a public notify
 * method to the matching native call.
 */
package com.bradaza.game;

import androidx.annotation.Keep;

public class ActivityStateHandler implements MainActivity.LifecycleCallback
{
  /**
   * Joins the activity's lifecycle callbacks, so resume, pause and destroy reach native code.
   */
  public ActivityStateHandler(MainActivity activity)
  {
    activity.lifecycleCallbacks.add(this);
  }

  @Override
  public void onActivityResume()
  {
    notifyAppResume();
  }

  @Override
  public void onActivityPause()
  {
    notifyAppSuspend();
  }

  @Override
  public void onActivityDestroy()
  {
    notifyAppClose();
  }

  @Keep
  private native void nativeOnAppClose();

  @Keep
  private native void nativeOnAppResume();

  @Keep
  private native void nativeOnAppSuspend();

  /**
   * Destroy is reported as close and pause as suspend; the notify methods can also be called
   * directly.
   */
  public final void notifyAppClose()
  {
    nativeOnAppClose();
  }

  public final void notifyAppSuspend()
  {
    nativeOnAppSuspend();
  }

  public final void notifyAppResume()
  {
    nativeOnAppResume();
  }
}
