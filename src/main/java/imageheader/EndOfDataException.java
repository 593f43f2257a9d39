package imageheader;

import java.io.IOException;

/** Thrown when a read needs more bytes than remain. */
public class EndOfDataException extends IOException {
  /**
   * An IOException, so callers that catch IOException handle it too.
   */
  public EndOfDataException() {
    super("Unexpectedly reached end of data");
  }
}
