package messaging;

/** Options of a task queue; every queue runs its messages serially, in order. */
public class QueueOptions {
}
