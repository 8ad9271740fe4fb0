/*
 * Click handler that reports the dialog's input to MainActivity with result code 1, but only while
 * the dialog holds a request. With no request, a click does nothing.
 */
package app.callbacks;

import android.view.View;

import com.bradaza.game.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final TextInputDialog owner;

    public DialogClickListener(TextInputDialog textInputDialog) {
        owner = textInputDialog;
    }

    @Override
    public final void onClick(View view) {
        ActivityCallbackHolder activityContextHolder = owner.request;
        if (activityContextHolder != null) {
            MainActivity.handleKeyboardResult(activityContextHolder.activity, 1, owner.input);
        }
    }
}
