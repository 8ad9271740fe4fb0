/*
 * Lazily builds a MenuPopup for a menu and shows it next to an anchor view. getPopup creates the
 * popup on first use and reuses it until dismiss clears it. Gravity, overlapAnchor and
 * presenterCallback are copied into the popup only when it is created, so changes made later have
 * no effect until after the next dismiss. showAt can place the popup at a touch point before
 * showing it.
 */
package app.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bradaza.game.R;

/**
 * Shows a menu in a popup anchored to a view. Displays whose smaller side reaches a size
 * threshold get a {@link LargeScreenPopup}, smaller ones a {@link SmallScreenPopup}.
 */
public class AnchoredPopup {
  public final Context context;
  public final MenuBuilder menu;
  public View anchorView;
  public boolean overlapAnchor;
  public final boolean isOverflow;
  public MenuPopup popup;
  public PopupDismissListener onDismissListener;
  public MenuPresenterCallback presenterCallback;
  public int gravity = Gravity.START;
  /**
   * Given to every popup created here as its dismiss listener.
   */
  public final PopupDismissListener internalDismissListener = new PopupDismissListener(this);
  public final int popupStyle;

  public AnchoredPopup(
      int popupStyle,
      Context context,
      View anchorView,
      MenuBuilder menu,
      boolean isOverflow) {
    this.context = context;
    this.menu = menu;
    this.anchorView = anchorView;
    this.isOverflow = isOverflow;
    this.popupStyle = popupStyle;
  }


  public final MenuPopup getPopup() {
    if (popup == null) {
      popup = createPopup();
    }
    return popup;
  }


  public final boolean isShowing() {
    // False when no popup has been created yet or the last one was dismissed.
    return popup != null && popup.isShowing();
  }


  /**
   * Dropping popup makes the next getPopup build a fresh one with the current settings.
   */
  public void dismiss() {
    popup = null;
    if (onDismissListener != null) {
      onDismissListener.onDismiss();
    }
  }


  public final void showAt(int x, int y, boolean useTouchPoint, boolean shouldStretchToEdge) {
    MenuPopup popup = getPopup();
    popup.setStretchToEdge(shouldStretchToEdge);
    if (useTouchPoint) {
      // Gravity is resolved for the anchor's layout direction, so START in a right-to-left layout
      // counts as RIGHT and shifts x left by the anchor's width.
      int hgravity = Gravity.getAbsoluteGravity(gravity, androidx.core.view.ViewCompat.getLayoutDirection(anchorView));
      if ((hgravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
        x -= anchorView.getWidth();
      }
      popup.setHorizontalOffset(x);
      popup.setVerticalOffset(y);
      // The epicenter is a 48 dp square around the touch point: at density 2.0 halfSide is 48, so
      // a touch at (100, 200) gives bounds (52, 152, 148, 248).
      int halfSide = (int) (48 * this.context.getResources().getDisplayMetrics().density / 2);
      popup.epicenterBounds = new Rect(x - halfSide, y - halfSide, x + halfSide, y + halfSide);
    }
    popup.show();
  }


  private MenuPopup createPopup() {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point displaySize = new Point();
    display.getRealSize(displaySize);
    // Using the smaller side keeps rotation from changing which popup is chosen; a 1080x2400
    // display compares 1080 with the threshold.
    int smallestWidth = Math.min(displaySize.x, displaySize.y);
    int minScreenWidthPixels = context.getResources().getDimensionPixelSize(R.dimen.popup_width_threshhold);
    MenuPopup popup;
    if (smallestWidth >= minScreenWidthPixels) {
      popup = new LargeScreenPopup(context, anchorView, popupStyle, isOverflow);
    } else {
      popup = new SmallScreenPopup(
          popupStyle, context, anchorView, menu, isOverflow);
    }
    // Apply the presentation-agnostic options to the popup.
    popup.addMenu(menu);
    popup.setOnDismissListener(internalDismissListener);
    popup.setAnchorView(anchorView);
    popup.setCallback(presenterCallback);
    popup.setOverlapAnchor(overlapAnchor);
    popup.setGravity(gravity);

    return popup;
  }
}
