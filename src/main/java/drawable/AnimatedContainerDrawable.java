/*
 * Wraps one child drawable and forwards drawing, bounds, alpha, color filter and opacity to it. It
 * registers as the child's callback, so the child's invalidate and schedule requests pass up
 * through this drawable's own callback. animate starts or stops the child only when the child is
 * Animatable.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** Draws its child in its own bounds and starts or stops the child's animation. */
public class AnimatedContainerDrawable extends Drawable implements Drawable.Callback {
  private final Drawable child;

  public AnimatedContainerDrawable(Drawable child) {
    this.child = child;
    // Without this registration, the child's invalidate and schedule requests would not reach
    // whatever hosts this wrapper.
    child.setCallback(this);
  }

  public void animate(boolean start) {
    if (!(child instanceof Animatable)) return;
    if (start) {
      ((Animatable) child).start();
    } else {
      ((Animatable) child).stop();
    }
  }

  @Override
  public void draw(Canvas canvas) {
    child.draw(canvas);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // Keeps the child filling exactly this drawable's bounds.
    child.setBounds(bounds);
  }

  @Override
  public void setAlpha(int alpha) {
    child.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    child.setColorFilter(filter);
  }

  @Override
  public int getOpacity() {
    return child.getOpacity();
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    invalidateSelf();
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    // The child's Runnable is scheduled under this drawable, so the host sees the request as
    // coming from the wrapper.
    scheduleSelf(what, when);
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    unscheduleSelf(what);
  }
}
