package channel;

/** The reply side of one method call on a channel: exactly one of these is called. */
public interface CallResult {
  void success(Object result);

  void error(String code, String message, Object details);

  /**
   * The binding answers this with an empty reply.
   */
  void notImplemented();
}
