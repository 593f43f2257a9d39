// Stand-in for material BottomSheetBehavior: its drag helper (K), state (J) and setStateInternal (A), obfuscated.
package com.google.android.material.bottomsheet;

import drag.DragHelper;

public class BottomSheetBehavior {
  public DragHelper K;
  /** 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden. */
  public int J = 4;

  public void A(int state) {
    J = state;
  }
}
