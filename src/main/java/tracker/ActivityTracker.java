/*
 * A lazily created, process-wide singleton; because getInstance is synchronized, concurrent first
 * calls share one instance.
 */
package tracker;

import java.util.concurrent.atomic.AtomicBoolean;

/** App-wide start-up milestones. */
public final class ActivityTracker {
  private static ActivityTracker instance;
  public final AtomicBoolean drawDone = new AtomicBoolean();

  private ActivityTracker() {}

  public static synchronized ActivityTracker getInstance() {
    if (instance == null) instance = new ActivityTracker();
    return instance;
  }
}
