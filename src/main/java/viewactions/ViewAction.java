package viewactions;

import android.view.View;

/** A page command performed on a view. */
public interface ViewAction {
  /**
   * Returns whether the command was performed.
   */
  boolean scrollToPreviousPage(View view);
}
