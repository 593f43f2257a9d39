package drag;

import android.view.View;

/** Tracks the drag state of a view and settles it to a target position a step a frame. */
public class DragHelper {
  public static final int STATE_IDLE = 0;
  public static final int STATE_DRAGGING = 1;
  public static final int STATE_SETTLING = 2;

  public int state;
  private View view;
  private int finalLeft;
  private int finalTop;
  private final int step;

  public DragHelper(int step) {
    this.step = step;
  }

  public void setState(int state) {
    this.state = state;
  }

  /** Starts settling the view to (left, top); true while it still has to move. */
  public boolean settleViewAt(View view, int left, int top) {
    this.view = view;
    finalLeft = left;
    finalTop = top;
    setState(STATE_SETTLING);
    return continueSettling();
  }

  /** Moves the settling view one step; false (and idle) once it has arrived. */
  public boolean continueSettling() {
    // Nothing moves unless settleViewAt started settling; a drag or an idle state returns false.
    if (state != STATE_SETTLING) return false;
    // Each axis moves at most step pixels per call. For example, step 10 with 25 px to go takes
    // three calls: 10, 10, 5.
    view.offsetLeftAndRight(clamp(finalLeft - view.getLeft()));
    view.offsetTopAndBottom(clamp(finalTop - view.getTop()));
    if (view.getLeft() == finalLeft && view.getTop() == finalTop) {
      setState(STATE_IDLE);
      return false;
    }
    return true;
  }

  private int clamp(int delta) {
    // With step 0 the view never moves and settling never ends unless the view is already there.
    return Math.max(-step, Math.min(step, delta));
  }
}
