package app.popup;

/** Callbacks for a menu closing or a submenu opening. */
public interface MenuPresenterCallback {
  /**
   * AnchoredPopup hands this to the popup only when the popup is created.
   */
  public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

  public boolean onOpenSubMenu(MenuBuilder subMenu);
}
