package support;

import android.graphics.Typeface;

/**
 * Takes a loaded typeface.
 */
public interface TypefaceConsumer {
  void accept(Typeface typeface);
}
