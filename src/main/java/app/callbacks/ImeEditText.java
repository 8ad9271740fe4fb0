package app.callbacks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;
import java.util.WeakHashMap;

public final class ImeEditText extends support.TextInputBase {
    public final TextInputDialog owner;

    public ImeEditText(TextInputDialog textInputDialog, Context context) {
        super(context, null);
        owner = textInputDialog;
    }

    @Override
    public final boolean onKeyPreIme(int i, KeyEvent keyEvent) {
        // On back key release (KEYCODE_BACK 4, ACTION_UP 1), the dialog handles back only while
        // the IME is shown. Returning false lets the system still process the key.
        if (i == 4 && keyEvent.getAction() == 1) {
            View rootView = getRootView();
            WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(rootView);
            Objects.requireNonNull(insets);
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                owner.onBackPressed();
            }
            return false;
        }
        // All other keys go on to the input method.
        return super.onKeyPreIme(i, keyEvent);
    }
}
