/*
 * Builds and shows a text input dialog for the activity. A TextInputDialog gets an ImeEditText
 * inside a bottom-aligned LinearLayout, is stored as the activity's keyboard dialog, and then has
 * its IME action, input class, autofill hint, length limit and byte watcher set from the
 * constructor arguments. inputKind indexes a copy of InputTypeMapper.values, and that mapped value
 * decides the IME options directly and the input class through categoryOf.
 */
package app.callbacks;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.bradaza.game.MainActivity;
import com.bradaza.game.R;

import keyboard.InputTypeMapper;

public final class InputDialogTask implements Runnable {
  public final MainActivity activity;
  public final String initialText;
  public final int maxLength;
  public final int watchLength;
  public final int inputKind;

  public InputDialogTask(MainActivity activity, String initialText, int maxLength, int watchLength, int inputKind) {
    this.activity = activity;
    this.initialText = initialText;
    this.maxLength = maxLength;
    this.watchLength = watchLength;
    this.inputKind = inputKind;
  }


  @Override
  public final void run() {
    MainActivity mainActivity = this.activity;
    TextInputDialog textInputDialog = new TextInputDialog(mainActivity, R.style.InputDialogStyle);
    // The dialog starts with keyboardVisible false, and its editor, click and layout listeners are
    // attached before the content view is set.
    textInputDialog.keyboardVisible = false;
    textInputDialog.input = new ImeEditText(textInputDialog, mainActivity);
    ImeEditText imeEditText = textInputDialog.input;
    imeEditText.setOnEditorActionListener(new TextEditorActionListener(textInputDialog));
    LinearLayout linearLayout = new LinearLayout(mainActivity);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    linearLayout.setGravity(Gravity.BOTTOM);
    linearLayout.addView(imeEditText);
    linearLayout.setOnClickListener(new DialogClickListener(textInputDialog));
    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(textInputDialog));
    textInputDialog.getWindow().setSoftInputMode(21);
    textInputDialog.setContentView(linearLayout);
    textInputDialog.setCancelable(true);
    // The dialog must be stored on the activity first, because its request holder is assigned
    // through getKeyboardDialog.
    mainActivity.setKeyboardDialog(textInputDialog);
    mainActivity.getKeyboardDialog().request = new ActivityCallbackHolder(mainActivity);
    imeEditText.setBackgroundColor(Color.WHITE);
    imeEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    int[] inputTypes = new int[8];
    // Only the first eight entries are copied, so inputKind must be 0 to 7; any other value throws
    // ArrayIndexOutOfBoundsException.
    System.arraycopy(InputTypeMapper.values, 0, inputTypes, 0, 8);
    int localAndroidInputType = inputTypes[this.inputKind];
    // Mapped value 7 gets a Send action key, and every other value gets Done.
    if (localAndroidInputType == 7) {
      imeEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
    } else {
      imeEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
    }
    // Initial text is left out when the mapped value is 5 or the text is null.
    if (localAndroidInputType != 5 && this.initialText != null) {
      imeEditText.setText(this.initialText);
    }
    // Categories map as: 1 email address with email autofill, 2 visible-password text masked by
    // PasswordTransformationMethod with password autofill, 3 and 4 numbers, 5 text with ASCII
    // forced, and anything else plain text.
    int inputType = InputTypeMapper.categoryOf(localAndroidInputType);
    if (inputType != 1) {
      if (inputType != 2) {
        if (inputType == 3 || inputType == 4) {
          imeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if (inputType == 5) {
          imeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
          // This call replaces the IME options set above, so this category ends up with the Done
          // action.
          imeEditText.setImeOptions(
                  EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                          EditorInfo.IME_ACTION_DONE);
        } else {
          imeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
      } else {
        imeEditText.setInputType(
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        imeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        imeEditText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
      }
    } else {
      imeEditText.setInputType(
              InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      imeEditText.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
    }
    // Suggestions are turned off for every mapped value except 7, with the flag ORed onto whatever
    // class was set above.
    if (localAndroidInputType != 7) {
      imeEditText.setInputType(imeEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    int maxLength = this.maxLength;
    // A maxLength of zero or less adds no character limit.
    if (maxLength > 0) {
      imeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
    int watchLength = this.watchLength;
    // Likewise a watchLength of zero or less adds no ByteLimitTextWatcher.
    if (watchLength > 0) {
      imeEditText.addTextChangedListener(new ByteLimitTextWatcher(imeEditText, watchLength));
    }
    mainActivity.getKeyboardDialog().show();
  }
}
