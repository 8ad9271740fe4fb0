package support;

import app.callbacks.InputDialogTask;

import com.bradaza.game.MainActivity;

/**
 * Opens the text input dialog with the text, limited to maxChars characters, with the caret at
 * caretPos.
 */
public final class SoftInputRunnable implements Runnable {
  public final MainActivity activity;
  public final String text;
  public final int maxLines;
  public final int maxChars;
  public final int caretPos;

  public SoftInputRunnable(MainActivity activity, String text, int maxLines, int maxChars, int caretPos) {
    this.activity = activity;
    this.text = text;
    this.maxLines = maxLines;
    this.maxChars = maxChars;
    this.caretPos = caretPos;
  }

  @Override
  public void run() {
    new InputDialogTask(activity, text, maxChars, 0, 0).run();
    int length = activity.getKeyboardDialog().input.length();
    activity.getKeyboardDialog().input.setSelection(Math.max(0, Math.min(caretPos, length)));
  }
}
