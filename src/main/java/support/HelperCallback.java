package support;

import callbacks.TaskCallback;

/**
 * A task callback that carries the engine's helper object, on which the task's outcome is recorded.
 */
public final class HelperCallback implements TaskCallback {
  public final Object helper;

  public HelperCallback(Object helper) {
    this.helper = helper;
  }
}
