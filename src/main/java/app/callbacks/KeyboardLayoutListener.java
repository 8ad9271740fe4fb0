/*
 * Watches layout passes on the dialog's root view to judge whether the soft keyboard is shown.
 * When that judgement changes, it stores it on the dialog and sends native code a vertical
 * position derived from the input field.
 */
package app.callbacks;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bradaza.game.MainActivity;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextInputDialog owner;

    public KeyboardLayoutListener(TextInputDialog textInputDialog) {
        owner = textInputDialog;
    }

    @Override
    public final void onGlobalLayout() {
        boolean visible;
        TextInputDialog textInputDialog = owner;
        Rect rect = new Rect();
        ImeEditText imeEditText = textInputDialog.input;
        View rootView = imeEditText.getRootView();
        rootView.getWindowVisibleDisplayFrame(rect);
        int[] rootLocation = new int[2];
        rootView.getLocationOnScreen(rootLocation);
        int height = rootView.getHeight();
        // the keyboard counts as shown once it covers more than 15% of the root view
        if (((double) (height - rect.height()) - rootLocation[1]) > ((double) height) * 0.15d) {
            visible = true;
        } else {
            visible = false;
        }
        // Native code is told only when visibility changes, not on every layout pass.
        if (textInputDialog.keyboardVisible != visible) {
            textInputDialog.keyboardVisible = visible;
            int[] inputLocation = new int[2];
            imeEditText.getLocationOnScreen(inputLocation);
            double inputTop = inputLocation[1];
            double inputHeight = imeEditText.getHeight();
            // The value sent is the field's screen top minus half its height, truncated to int;
            // for example, top 900 and height 100 give 850.
            MainActivity.nativeHeightOfEditText((int) (inputTop - (inputHeight / 2.0d)));
        }
    }
}
