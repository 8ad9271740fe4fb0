/*
 * Reacts to a dialog's system UI visibility changes. Mode 0 reapplies the fixed flags to a
 * LogOverlayDialog's decor view, and any other mode passes the new visibility to
 * WebViewDialog.runFullscreenCallback.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.bradaza.game.WebViewDialog;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final int mode;
    public final Dialog dialog;

    public SystemUiListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        switch (mode) {
            case 0:
                ((LogOverlayDialog) dialog).getWindow().getDecorView().setSystemUiVisibility(5894);
                return;
            default:
                WebViewDialog.runFullscreenCallback((WebViewDialog) dialog, visibility);
                return;
        }
    }
}
