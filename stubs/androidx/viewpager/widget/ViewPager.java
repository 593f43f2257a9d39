// Stand-in for androidx ViewPager: scroll state and populate (obfuscated p()), showing the current page only.
package androidx.viewpager.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
  public int scrollState;
  public int currentItem;

  public ViewPager(Context context) {
    super(context);
  }

  /**
   * Only stored; androidx notifies listeners.
   */
  public void setScrollState(int state) {
    scrollState = state;
  }

  public void p() {
    for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
  }
}
