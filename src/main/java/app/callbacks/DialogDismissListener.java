package app.callbacks;

/** Marks the object that the text input dialog reports a dismiss to. */
public interface DialogDismissListener {
}
