package tasks;

import app.task.runner.MultiTaskRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs its tasks one at a time, in order, on the executor that its dispatcher hands them to. */
public class TaskQueue {
  /** Hands a worker of a queue to a thread. */
  public interface Dispatcher {
    void dispatch(TaskQueue queue, Runnable worker);
  }

  public final Dispatcher dispatcher;
  private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
  /**
   * True from the first post until nextTask finds the queue empty; guarded by this.
   */
  private boolean running;

  public TaskQueue(Dispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public TaskQueue(Executor executor) {
    this((queue, worker) -> executor.execute(worker));
  }

  /** Queues a task; the first task of an idle queue starts a worker that drains it. */
  public void post(Runnable task) {
    // The lock only decides who starts the worker; dispatch happens outside it.
    synchronized (this) {
      if (running) {
        tasks.add(task);
        return;
      }
      running = true;
    }
    // The first task goes straight to the worker instead of through the deque.
    dispatcher.dispatch(this, new MultiTaskRunnable(this, task, 16, false));
  }

  /** The next task, or null when the queue is drained (the worker then stops). */
  public synchronized Runnable nextTask() {
    Runnable next = tasks.poll();
    // Cleared under the same lock as the poll, so a racing post either lands in the deque first or
    // starts a new worker.
    if (next == null) running = false;
    return next;
  }
}
