/*
 * Draws a bar in three layers: a full-width track, then the secondary fill, then the main fill.
 * Each fill starts at the left and covers its drawn value out of 100 of the width.
 */
package com.dramafree.video.dramasdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** The player's progress bar: it draws the drawn progress and secondary progress, out of 100. */
public class DFVideoProgressBar extends View {
  public int animState;
  public int progress;
  public int secondaryProgress;
  public int drawnProgress;
  public int drawnSecondary;
  private final Paint paint = new Paint();

  public DFVideoProgressBar(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    paint.setColor(getResources().getColor(R.color.progress_track));
    canvas.drawRect(0, 0, width, height, paint);
    paint.setColor(getResources().getColor(R.color.progress_secondary));
    // With width 300 and drawnSecondary 40, this fill ends at x = 120. The main fill is painted
    // after it, so it covers the secondary where the two overlap.
    canvas.drawRect(0, 0, width * drawnSecondary / 100f, height, paint);
    paint.setColor(getResources().getColor(R.color.app_accent));
    canvas.drawRect(0, 0, width * drawnProgress / 100f, height, paint);
  }
}
