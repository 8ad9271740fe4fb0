/*
 * Robolectric tests of MainActivity's dialogs and intents: a blocking alert, the web dialog's
 * load, open, script and close cycle, opening a URL, a share sheet and the CDNI debug overlay.
 * Most calls go through call, which invokes a MainActivity method by name with String arguments by
 * reflection and then runs the main looper, so non-public methods can be reached and their posted
 * UI work is done before the asserts.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static com.bradaza.game.StartupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlertDialog;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
  /**
   * Every argument is typed as String, so only methods whose parameters are all String can be
   * reached this way; a wrong name makes ReflectionHelpers throw.
   */
  static void call(MainActivity activity, String method, String... args) {
    ReflectionHelpers.ClassParameter<?>[] params = new ReflectionHelpers.ClassParameter<?>[args.length];
    for (int i = 0; i < args.length; i++) {
      params[i] = from(String.class, args[i]);
    }
    ReflectionHelpers.callInstanceMethod(activity, method, params);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void alertBlocksTheEngineUntilAnswered() throws Exception {
    MainActivity activity = start();
    // showAlert runs on a separate thread because it blocks until answered; on the test thread the
    // button could never be clicked.
    Thread engine = new Thread(() -> activity.showAlert("Notice", "Body"));
    engine.start();
    waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
    AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Notice", shadowOf(alert).getTitle().toString());
    // Still alive while the alert is up, which shows showAlert is waiting for the answer.
    assertTrue(engine.isAlive());
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The click releases showAlert, so the thread ends; if it does not within 20 s, waitFor fails
    // the test.
    waitFor(() -> !engine.isAlive());
  }

  @Test
  public void webDialogLoadsShowsRunsScriptAndCloses() throws Exception {
    MainActivity activity = start();
    waitFor(() -> activity.getSplashSemaphore() == null);
    call(activity, "loadWeb", "https://news.invalid/page", "onPage");
    WebViewDialog dialog = activity.getWebDialog();
    assertEquals("https://news.invalid/page", shadowOf(dialog.webView).getLastLoadedUrl());
    call(activity, "openWeb");
    assertTrue(dialog.isShowing());
    call(activity, "executeJavascript", "score = 1");
    assertEquals("score = 1", shadowOf(dialog.webView).getLastEvaluatedJavascript());
    call(activity, "closeWeb");
    assertFalse(dialog.isShowing());
    // closeWeb also clears the activity's reference to the dialog, not only hides it.
    assertNull(activity.getWebDialog());
  }

  @Test
  public void urlsShareAndDebugOverlay() {
    MainActivity activity = start();
    call(activity, "openUrl", "https://help.invalid/");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://help.invalid/", view.getDataString());
    // Public, so called directly; the started intent is a chooser whose EXTRA_INTENT holds the
    // shared text.
    activity.showSharesheetPlainText("Invite", "Join me");
    ShadowLooper.idleMainLooper();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));

    // The overlay uses messageDialog, whose text is set in place and which close sets back to
    // null.
    call(activity, "openCDNIDebugInfoView");
    assertTrue(activity.messageDialog.isShowing());
    call(activity, "setCDNIDebugInfoText", "42 MB/s");
    assertEquals("42 MB/s", activity.messageDialog.messageView.getText().toString());
    call(activity, "closeCDNIDebugInfoView");
    assertNull(activity.messageDialog);
  }
}
