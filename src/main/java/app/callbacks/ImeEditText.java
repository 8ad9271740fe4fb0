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
    public final boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // On back key release, the dialog handles back only while
        // the IME is shown. Returning false lets the system still process the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            View rootView = getRootView();
            WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(rootView);
            Objects.requireNonNull(insets);
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                owner.onBackPressed();
            }
            return false;
        }
        // All other keys go on to the input method.
        return super.onKeyPreIme(keyCode, keyEvent);
    }
}
