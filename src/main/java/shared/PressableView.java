package shared;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A view whose background can hold a pending state (say, a press flash) until it is cleared. */
public class PressableView extends View {
  /**
   * While non-null, replaces the background's state on every state change; set it to null to stop.
   */
  public int[] pendingState;

  public PressableView(Context context) {
    super(context);
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    Drawable background = getBackground();
    // Applied after super, so it overrides the state the framework just set.
    if (pendingState != null && background != null) background.setState(pendingState);
  }
}
