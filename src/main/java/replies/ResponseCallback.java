package replies;

/** Sends the reply to one message. */
public interface ResponseCallback {
  /**
   * Called with the reply to the message this callback belongs to.
   */
  void send(Object reply);
}
