package messaging;

import replies.ResponseCallback;

/** Handles the messages that arrive on one channel. */
public interface MessageHandler {
  /**
   * The answer goes through reply, not a return value.
   */
  void handle(Object message, ResponseCallback reply);
}
