package drawing;

import java.util.ArrayList;
import java.util.List;

/** Whether a view has drawn its first frame, and the work waiting for it. */
public class ViewState {
  /**
   * Stays false until the first frame is drawn; pending holds what must wait until then.
   */
  public boolean done;
  /**
   * An ArrayList with no locking, so adds and drains from different threads need outside
   * synchronization.
   */
  public final List<Runnable> pending = new ArrayList<>();
}
