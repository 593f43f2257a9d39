/*
 * Shows a popup menu as overflow and keeps its own flag of whether it is up. The flag is set when
 * the popup is shown and cleared by the dismiss listener.
 */
package overflow;

import android.widget.PopupMenu;

/** Shows a menu view's overflow items in a popup. */
public class OverflowPresenter {
  private final PopupMenu popup;
  private boolean showing;

  public OverflowPresenter(PopupMenu popup) {
    this.popup = popup;
    // Clearing the flag here lets the overflow be shown again after any kind of dismissal.
    popup.setOnDismissListener(menu -> showing = false);
  }

  public boolean showOverflow() {
    // Declines without showing when the popup is already up or when its menu has no visible item.
    if (showing || !popup.getMenu().hasVisibleItems()) return false;
    popup.show();
    showing = true;
    return true;
  }

  public boolean isOverflowShowing() {
    return showing;
  }
}
