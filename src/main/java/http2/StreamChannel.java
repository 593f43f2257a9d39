package http2;

/** One HTTP/2 stream: how many bytes it may still send. */
public class StreamChannel {
  /**
   * This has no lock of its own; whoever changes it must synchronize.
   */
  public long writeWindow;

  public StreamChannel(long writeWindow) {
    this.writeWindow = writeWindow;
  }
}
