package agent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/** Checks which of the tracker's observed views are on screen in the current activity (kind 10). */
public class ExposureTask {
  /** Knows the current activity and the views to report once they are seen. */
  public static class Tracker {
    public Activity currActivity;
    public final List<View> observed = new ArrayList<>();
    /**
     * Checked first, so no view is ever added twice.
     */
    public final List<View> exposed = new ArrayList<>();

    public Activity getCurrActivity() {
      return currActivity;
    }

    public void checkViewExposureFromActivity(Activity activity) {
      View root = activity.getWindow().getDecorView();
      // One rect is reused for every view; only the boolean result is used.
      Rect rect = new Rect();
      for (View view : observed) {
        // A view counts once, only in this activity's window, and only while shown with some area
        // visible on screen.
        if (!exposed.contains(view) && view.getRootView() == root && view.isShown() && view.getGlobalVisibleRect(rect)) {
          exposed.add(view);
        }
      }
    }
  }

  public final Tracker tracker;

  public ExposureTask(Tracker tracker) {
    this.tracker = tracker;
  }
}
