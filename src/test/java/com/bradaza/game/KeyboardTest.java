/*
 * Drives the text input dialog that the engine opens through showSoftInput. It checks what text
 * reaches the engine shadow on done, on back and on an engine cancel. It also checks the input
 * type set for each input kind.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import app.callbacks.InputDialogTask;
import app.callbacks.TextInputDialog;
import host.KeyboardCallbackShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardCallbackShadow.class)
public class KeyboardTest {
  static TextInputDialog open(MainActivity activity, String text) {
    // The dialog is built through the main looper, so the looper is idled before the dialog is
    // read back.
    activity.showSoftInput(text, 1, 20, 99, false, true);
    ShadowLooper.idleMainLooper();
    return activity.getKeyboardDialog();
  }

  @Test
  public void doneHandsTrimmedTextToEngine() {
    MainActivity activity = start();
    TextInputDialog dialog = open(activity, "hello");
    assertTrue(dialog.isShowing());
    assertEquals("hello", dialog.input.getText().toString());
    // The cursor starts at the end of the initial text, which is 5 for hello.
    assertEquals(5, dialog.input.getSelectionStart());
    dialog.input.setText("  hi there ");
    // Done trims the text, so '  hi there ' is sent as 'hi there', and the dialog closes.
    dialog.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    ShadowLooper.idleMainLooper();
    assertEquals("hi there", KeyboardCallbackShadow.sent);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void backAndEngineCancelCloseTheDialog() {
    MainActivity activity = start();
    TextInputDialog dialog = open(activity, "abc ");
    // Back cancels with the trimmed text, so 'abc ' gives 'abc'.
    dialog.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertEquals("abc", KeyboardCallbackShadow.cancelled);
    assertFalse(dialog.isShowing());

    dialog = open(activity, "next");
    // A cancel from the engine side reports an empty string instead of the text.
    MainActivity.cancelKeyboardDialog(activity);
    assertEquals("", KeyboardCallbackShadow.cancelled);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void eachInputKindKeepsItsKeyboardClass() {
    MainActivity activity = start();
    int[] expected = {
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        InputType.TYPE_CLASS_NUMBER};
    // Kinds 1 to 3 map to email, visible password and number, each with suggestions turned off.
    for (int kind = 1; kind <= 3; kind++) {
      new InputDialogTask(activity, "", 0, 0, kind).run();
      assertEquals(expected[kind - 1] | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
          activity.getKeyboardDialog().input.getInputType());
    }
  }
}
