/*
 * Opens the stored url by building an ActivityUrlTask from the activity, the url and a fixed 0,
 * then running it at once on the calling thread.
 */
package web;

import app.callbacks.ActivityUrlTask;

import com.bradaza.game.MainActivity;

/**
 * Opens url in the app that views it.
 */
public final class OpenUrlRunnable implements Runnable {
  public final MainActivity activity;
  public final int mode;
  public final String url;

  public OpenUrlRunnable(MainActivity activity, int mode, String url) {
    this.activity = activity;
    this.mode = mode;
    this.url = url;
  }

  @Override
  public void run() {
    new ActivityUrlTask(activity, url, 0).run();
  }
}
