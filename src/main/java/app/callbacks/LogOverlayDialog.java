/*
 * A full-screen dialog that shows red monospace text over the app without taking touches or focus.
 * onCreate builds one TextView inside a LinearLayout and keeps the system UI flags reapplied
 * through a mode 0 SystemUiListener, and show then adjusts the window so touches and key focus
 * pass through. messageView is created only in onCreate, so it stays null until the dialog has
 * been created.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LogOverlayDialog extends Dialog {
    public TextView messageView;

    public LogOverlayDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Neither back nor an outside touch can dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(75, 0, 10, 10);

        this.messageView = new TextView(getContext());
        this.messageView.setTypeface(android.graphics.Typeface.MONOSPACE);
        this.messageView.setTextColor(android.graphics.Color.RED);
        this.messageView.setTextSize(12.0f);
        this.messageView.setShadowLayer(1.0f, 3.0f, 3.0f, android.graphics.Color.BLACK);
        this.messageView.setLayoutParams(layoutParams);
        linearLayout.addView(this.messageView);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        // In mode 0 the listener sets the same flags again on every system UI visibility change,
        // restoring them after they are cleared.
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, 0));
        setContentView(linearLayout);
    }

    @Override
    public final void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // This assignment replaces the existing bits with FLAG_NOT_TOUCHABLE alone, and each
        // setFlags call below adds one more bit without clearing the others.
        attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The transparent background leaves only the text visible over the app.
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }
}
