// Stand-in for androidx ActionMenuView: the menu view of a Toolbar, with its obfuscated presenter field.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;
import overflow.OverflowPresenter;

public class ActionMenuView extends LinearLayout {
  public OverflowPresenter t;

  public ActionMenuView(Context context) {
    super(context);
  }
}
