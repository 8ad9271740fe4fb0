package com.bradaza.anr;

/**
 * Raised for the listeners when the main thread has not answered for longer than the timeout. Its
 * stack trace is the main thread's at the moment of detection.
 */
public class ANRError extends Error {
  public final long durationMillis;

  public ANRError(long durationMillis, StackTraceElement[] mainStack) {
    super("Application Not Responding for at least " + durationMillis + " ms");
    this.durationMillis = durationMillis;
    setStackTrace(mainStack);
  }
}
