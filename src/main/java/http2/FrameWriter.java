package http2;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/** Writes HTTP/2 frames to the connection's output. */
public class FrameWriter implements Closeable {
  private final OutputStream out;

  public FrameWriter(OutputStream out) {
    this.out = out;
  }

  /** Acknowledges the peer's settings with an empty SETTINGS frame that has the ACK flag. */
  public synchronized void writeSettings(core.SettingsFrame peerSettings) throws IOException {
    // Zero 24-bit length, the SETTINGS type, the ACK flag, then stream id 0 in four bytes. This is
    // synchronized with close so these bytes are never split by other writes.
    out.write(new byte[] {0, 0, 0, FrameReader.TYPE_SETTINGS, FrameReader.FLAG_ACK, 0, 0, 0, 0});
    out.flush();
  }

  @Override
  public synchronized void close() throws IOException {
    out.close();
  }
}
