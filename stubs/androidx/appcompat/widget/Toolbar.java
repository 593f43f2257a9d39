// Stand-in for androidx Toolbar: its menu view (a_4) and menu host (J_3) under their obfuscated names.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.fragment.app.V_2;
import java.util.concurrent.CopyOnWriteArrayList;

public class Toolbar extends FrameLayout {
  /** The menu providers of the toolbar. */
  public static class MenuHost {
    public final CopyOnWriteArrayList<V_2> c = new CopyOnWriteArrayList<>();
  }

  public ActionMenuView a_4;
  public final MenuHost J_3 = new MenuHost();

  public Toolbar(Context context) {
    super(context);
    a_4 = new ActionMenuView(context);
  }
}
