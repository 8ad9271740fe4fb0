package app.callbacks;

import android.view.View;

import com.bradaza.game.WebViewDialog;

public final class WebViewLongClickListener implements View.OnLongClickListener {
  @Override
  public final boolean onLongClick(View view) {
    // Returning true consumes the long click, per View.OnLongClickListener.
    return WebViewDialog.consumeLongClick(view);
  }
}
