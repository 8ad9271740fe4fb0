package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Non-cancelable overlay that shows red monospace text across the whole screen without taking
 * touches or focus.
 */
public final class LogOverlayDialog extends Dialog {
    public TextView messageView;

    public LogOverlayDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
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
        // Re-applies the flags set just above whenever the system changes them.
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, 0));
        setContentView(linearLayout);
    }

    @Override
    public final void show() {
        // Window attributes are changed only after super.show().
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Assigning replaces all existing flags with FLAG_NOT_TOUCHABLE, so touches pass through
        // to the window below.
        attributes.flags = 16;
        attributes.width = -1;
        attributes.height = -1;
        // NOT_TOUCH_MODAL, NOT_FOCUSABLE and ALT_FOCUSABLE_IM keep input with the window
        // underneath. These calls act on the same attributes object, so the direct edits above
        // take effect too.
        getWindow().setFlags(32, 32);
        getWindow().setFlags(8, 8);
        getWindow().setFlags(131072, 131072);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }
}
