/*
 * Caps the text of an ImeEditText by encoded byte length: the text is saved before each edit and
 * put back when an edit pushes the byte count past maxBytes.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

public final class ByteLimitTextWatcher implements TextWatcher {
    public final int maxBytes;
    public final ImeEditText owner;
    public String previousText;

    public ByteLimitTextWatcher(ImeEditText imeEditText, int maxBytes) {
        owner = imeEditText;
        this.maxBytes = maxBytes;
        previousText = "";
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        previousText = charSequence.toString();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // getBytes() uses the default charset, so under UTF-8 a two-byte character counts as 2.
        // The contentEquals check skips unchanged text, such as the text setText puts back.
        if (!previousText.contentEquals(charSequence) && charSequence.toString().getBytes().length > maxBytes) {
            owner.setText(previousText);
        }
    }
}
