package com.dramafree.video.dramasdk;

import android.content.Context;
import android.view.View;

/** The player's progress bar: it draws the drawn progress and secondary progress. */
public class DFVideoProgressBar extends View {
  public int animState;
  public int progress;
  public int secondaryProgress;
  public int drawnProgress;
  public int drawnSecondary;

  public DFVideoProgressBar(Context context) {
    super(context);
  }
}
