package messaging;

import java.nio.ByteBuffer;
import tasks.TaskQueue;

/** Sends encoded messages on named channels and delivers them to the channel's handler. */
public interface Messenger {
  /** Registers the handler of a channel (null removes it); messages reach it on the sender's thread. */
  void setMessageHandler(String channel, MessageHandler handler);

  /** Registers the handler of a channel whose messages run on the task queue. */
  void setMessageHandler(String channel, MessageHandler handler, TaskQueue queue);

  /** A new task queue for setMessageHandler. */
  TaskQueue createTaskQueue();

  /**
   * Sends with no reply; nothing is delivered back.
   */
  void sendBuffer(String channel, ByteBuffer buffer);

  /**
   * reply receives the answer, or null when no handler answered on the channel.
   */
  void sendBufferWithReply(String channel, ByteBuffer buffer, MessageReply reply);
}
