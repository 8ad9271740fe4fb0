package com.bradaza.game;

import androidx.annotation.Keep;

/**
 * Each notify method calls its native counterpart on the calling thread; this class keeps no state
 * of its own.
 */
public class ActivityStateHandler
{
  @Keep
  private native void nativeOnAppClose();

  @Keep
  private native void nativeOnAppResume();

  @Keep
  private native void nativeOnAppSuspend();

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
