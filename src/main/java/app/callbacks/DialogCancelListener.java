package app.callbacks;

/** Marks the object that the text input dialog reports a cancel to. */
public interface DialogCancelListener {
}
