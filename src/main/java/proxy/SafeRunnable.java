package proxy;

import android.util.Log;

/** Runs a task on a pool thread, logging instead of letting an error kill the thread. */
public class SafeRunnable implements Runnable {
  private final Runnable task;

  public SafeRunnable(Runnable task) {
    this.task = task;
  }

  @Override
  public void run() {
    try {
      task.run();
    } catch (Throwable e) {
      Log.e("SafeRunnable", "task failed", e);
    }
  }
}
