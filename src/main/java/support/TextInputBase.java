package support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The edit field base of the keyboard dialog's input. */
public class TextInputBase extends EditText {
  public TextInputBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
