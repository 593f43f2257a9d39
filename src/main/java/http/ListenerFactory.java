package http;

/** Makes the listener of each HTTP call. */
public interface ListenerFactory {
  /**
   * Given the call whose events the returned listener will receive.
   */
  CallListener create(HttpCall call);
}
