// Stand-in for androidx ViewPager2: its current item, user-input flag (r) and item setter (c) under obfuscated names.
package androidx.viewpager2.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewPager2 extends FrameLayout {
  public boolean r = true;
  private int currentItem;

  public ViewPager2(Context context) {
    super(context);
  }

  public int getCurrentItem() {
    return currentItem;
  }

  public void c(int item, boolean smoothScroll) {
    currentItem = Math.max(item, 0);
  }
}
