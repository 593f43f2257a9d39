package pager;

import androidx.viewpager2.widget.ViewPager2;

/** Holds the pager that page commands act on. */
public class PagerHolder {
  /**
   * Final, so page commands always act on this one pager.
   */
  public final ViewPager2 pager;

  public PagerHolder(ViewPager2 pager) {
    this.pager = pager;
  }
}
