package channels;

/** Receives the decoded reply to a message sent over a channel. */
public interface ReplyCallback {
  /**
   * Gets the reply already decoded, not raw bytes.
   */
  void reply(Object message);
}
