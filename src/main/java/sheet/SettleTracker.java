package sheet;

import android.view.View;
import app.task.TaskRunner;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Settles a bottom sheet to its target state, one step an animation frame (TaskRunner kind 26). */
public class SettleTracker {
  public final BottomSheetBehavior behavior;
  private final View sheet;
  private final Runnable step = new TaskRunner(26, this);
  /**
   * While true, settleTo only changes the target and posts nothing.
   */
  public boolean posted;
  public int targetState;

  public SettleTracker(BottomSheetBehavior behavior, View sheet) {
    this.behavior = behavior;
    this.sheet = sheet;
  }

  public void settleTo(int state) {
    // Updated even while a step is pending, so that step settles to the latest target.
    targetState = state;
    if (!posted) {
      posted = true;
      sheet.postOnAnimation(step);
    }
  }
}
