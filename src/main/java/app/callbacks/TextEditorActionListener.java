/*
 * Editor-action handler that reports the dialog's input to MainActivity with result 2 when the
 * keyboard's done or send action fires, provided the dialog holds a request.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bradaza.game.MainActivity;

public final class TextEditorActionListener implements TextView.OnEditorActionListener {
    public final TextInputDialog owner;

    public TextEditorActionListener(TextInputDialog textInputDialog) {
        owner = textInputDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_ACTION_DONE and IME_ACTION_SEND finish input with result 2. Returning false
        // still lets the view handle the action itself.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
            ActivityCallbackHolder contextRequest = owner.request;
            // With no request held, nothing is reported.
            if (contextRequest != null) {
                MainActivity.handleKeyboardResult(contextRequest.activity, 2, owner.input);
            }
        }
        return false;
    }
}
