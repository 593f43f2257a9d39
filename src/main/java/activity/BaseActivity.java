package activity;

import android.app.Activity;
import app.task.TaskRunner;

/** An activity whose back press survives the framework's known late-state errors (TaskRunner kind 15). */
public class BaseActivity extends Activity {
  @Override
  public void onBackPressed() {
    new TaskRunner(15, this).run();
  }

  /**
   * Static so outside code can reach the framework's back handling, which this class's own
   * onBackPressed override hides.
   */
  public static void callSuperOnBackPressed(BaseActivity activity) {
    activity.superOnBackPressed();
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }
}
