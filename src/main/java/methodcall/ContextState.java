package methodcall;

import android.content.Context;

/** The context a channel works in. */
public class ContextState {
  public final Context context;

  public ContextState(Context context) {
    this.context = context;
  }
}
