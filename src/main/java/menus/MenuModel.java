package menus;

import android.view.Menu;

/** A menu being built, handed to the providers that add their items to it. */
public class MenuModel {
  public final Menu menu;

  public MenuModel(Menu menu) {
    this.menu = menu;
  }
}
