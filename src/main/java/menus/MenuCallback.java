package menus;

import android.view.MenuItem;

/** Told when a menu changes or one of its items is clicked. */
public interface MenuCallback {
  void updateMenu(MenuModel menu);

  boolean onMenuItemClick(MenuModel menu, MenuItem item);
}
