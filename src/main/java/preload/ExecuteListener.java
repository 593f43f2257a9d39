package preload;

/** Told when a preload task has run. */
public interface ExecuteListener {
  /**
   * Called with the task that has just run.
   */
  void afterExecute(PreloadTask task);
}
