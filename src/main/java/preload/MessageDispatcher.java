/*
 * Keeps a channel-to-registration map that setMessageHandler fills and send reads. Each delivery
 * wraps the handler call in a one-shot reply guard, so a sender gets at most one reply whether the
 * handler answers, throws, or does both. Queues from createTaskQueue all share one pool of daemon
 * threads, so queued handlers do not keep the process alive.
 */
package preload;

import android.util.Log;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import messaging.MessageHandler;
import messaging.MessageReply;
import messaging.QueueOptions;
import tasks.TaskQueue;

/**
 * Routes each message sent on a channel to the handler registered for it: on the handler's task
 * queue if it has one, otherwise at once on the sender's thread. A channel without a handler is
 * answered with a null reply.
 */
public class MessageDispatcher {
  private static final class Registration {
    final MessageHandler handler;
    final TaskQueue queue;

    Registration(MessageHandler handler, TaskQueue queue) {
      this.handler = handler;
      this.queue = queue;
    }
  }

  /**
   * A concurrent map lets handlers be registered or removed while other threads are sending.
   */
  private final Map<String, Registration> handlers = new ConcurrentHashMap<>();
  private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "messenger-queue");
    thread.setDaemon(true);
    return thread;
  });

  public void setMessageHandler(String channel, MessageHandler handler, TaskQueue queue) {
    // Passing a null handler unregisters the channel, so later sends on it get a null reply.
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, new Registration(handler, queue));
  }

  public TaskQueue createTaskQueue(QueueOptions options) {
    return new TaskQueue(workers);
  }

  public void send(String channel, ByteBuffer message, MessageReply reply) {
    Registration registration = handlers.get(channel);
    if (registration == null) {
      if (reply != null) reply.reply(null);
      return;
    }
    // This flag is shared by the handler's reply and the error path, so the first of the two to
    // set it wins.
    AtomicBoolean done = new AtomicBoolean();
    Runnable delivery = () -> {
      try {
        registration.handler.handle(message, value -> {
          if (done.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
          if (reply != null) reply.reply((ByteBuffer) value);
        });
      } catch (RuntimeException e) {
        Log.e("MessageDispatcher", "Uncaught exception in handler of " + channel, e);
        // A handler that already replied before throwing gets no second, null reply.
        if (!done.getAndSet(true) && reply != null) reply.reply(null);
      }
    };
    if (registration.queue != null) registration.queue.post(delivery);
    else delivery.run();
  }
}
