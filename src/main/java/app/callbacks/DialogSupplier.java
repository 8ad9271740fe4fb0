/*
 * Defers WebViewDialog.describeClientError for the stored code until get is called, so the
 * description is built lazily.
 */
package app.callbacks;

import com.bradaza.game.WebViewDialog;

import java.util.function.Supplier;

public final class DialogSupplier implements Supplier {
  public final int dialogType;

  public DialogSupplier(int dialogType) {
    this.dialogType = dialogType;
  }

  @Override
  public final Object get() {
    return WebViewDialog.describeClientError(this.dialogType);
  }
}
