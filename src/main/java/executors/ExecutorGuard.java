package executors;

import app.task.runner.MultiTaskRunnable;
import java.util.concurrent.ThreadFactory;

/** Makes worker threads; with strictNetwork any network access on them kills the process. */
public class ExecutorGuard implements ThreadFactory {
  public final boolean strictNetwork;

  public ExecutorGuard(boolean strictNetwork) {
    this.strictNetwork = strictNetwork;
  }

  @Override
  public Thread newThread(Runnable task) {
    // Each thread runs its task through MultiTaskRunnable, which is handed this guard and so its
    // strictNetwork flag.
    return new Thread(new MultiTaskRunnable(this, task, 17, false));
  }
}
