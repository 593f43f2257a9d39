// Stand-in for an obfuscated androidx menu-provider entry: a holder whose provider adds items to a menu.
package androidx.fragment.app;

import menus.MenuModel;

public class V_2 {
  /** Adds its items to a menu being built. */
  public interface Provider {
    void t(MenuModel menu);
  }

  public final Provider a;

  public V_2(Provider provider) {
    this.a = provider;
  }
}
