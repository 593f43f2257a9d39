package agent;

/** A task run on a worker (TaskRunner kind 7), with a flag that tells when it is done. */
public class TaskWrapper {
  public final Runnable task;
  /**
   * Volatile so a thread polling this flag sees the worker's write.
   */
  public volatile boolean done;

  public TaskWrapper(Runnable task) {
    this.task = task;
  }
}
