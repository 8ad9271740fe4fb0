package support;

import com.bradaza.game.MainActivity;

/**
 * Run when the web dialog closes: the game goes back to full screen.
 */
public final class WebDialogCloseCallback implements Runnable {
  public final int mode;
  public final MainActivity activity;

  public WebDialogCloseCallback(int mode, MainActivity activity) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.hideSystemBars();
  }
}
