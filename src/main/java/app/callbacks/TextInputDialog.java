/*
 * Dialog that hosts the text input; it clears keyboard state on dismiss and routes back presses to
 * MainActivity while a request is held.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;

import com.bradaza.game.MainActivity;

public final class TextInputDialog extends Dialog {
    public ActivityCallbackHolder request;
    public ImeEditText input;
    public boolean keyboardVisible;

    public TextInputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        keyboardVisible = false;
        // Sending 0 to native code clears the edit-text position that KeyboardLayoutListener
        // reported.
        MainActivity.nativeHeightOfEditText(0);
    }

    @Override
    public final void onBackPressed() {
        ActivityCallbackHolder contextRequest = request;
        if (contextRequest != null) {
            MainActivity.handleKeyboardResult(contextRequest.activity, 1, input);
        } else {
            dismiss();
            super.onBackPressed();
        }
    }

    @Override
    public final void show() {
        super.show();
        // Focus is requested after super.show(), once the dialog window is showing.
        input.requestFocus();
    }

}
