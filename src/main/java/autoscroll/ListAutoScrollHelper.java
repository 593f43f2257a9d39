package autoscroll;

import android.view.View;
import android.widget.AbsListView;
import app.task.TaskRunner;

/** Scrolls a list by itself, one animation frame at a time (TaskRunner kind 6). */
public class ListAutoScrollHelper {
  public final AbsListView listView;
  public final View target;
  public final ClampedScroller scroller;
  public boolean animating;
  public boolean needsReset;
  public boolean needsCancel;

  public ListAutoScrollHelper(AbsListView listView, ClampedScroller scroller) {
    this.listView = listView;
    this.target = listView;
    this.scroller = scroller;
  }

  public void start() {
    animating = needsReset = needsCancel = true;
    // The flags are set before posting, so the task sees them on the next animation frame.
    target.postOnAnimation(new TaskRunner(6, this));
  }

  /** True while the list can still move in the scroll's direction. */
  public boolean shouldAnimate() {
    // A positive deltaY checks downward; zero or negative checks upward.
    return listView.canScrollList(scroller.deltaY > 0 ? 1 : -1);
  }
}
