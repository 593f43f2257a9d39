package viewcompat;

import android.view.View;

/** Work that waits for a view to be attached to a window. */
public final class AttachHelper {
  /**
   * Static helpers only; never instantiated.
   */
  private AttachHelper() {}

  /** Asks for the window insets again, now that the view has a window to get them from. */
  public static void onAttached(View view) {
    view.requestApplyInsets();
  }
}
