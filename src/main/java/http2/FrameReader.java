/*
 * Reads HTTP/2 frames one at a time from a DataInputStream, which gives big-endian reads. Only
 * SETTINGS frames are parsed: their id/value pairs are gathered into a SettingsFrame and passed to
 * the handler. ACKs are checked and otherwise ignored. Any other frame's payload is read and
 * discarded, so the stream is left at the next frame header.
 */
package http2;

import app.task.runner.MultiTaskRunnable;
import core.SettingsFrame;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads HTTP/2 frames: a 9-byte header (length, type, flags, stream id), then the payload. */
public class FrameReader implements Closeable {
  static final byte TYPE_SETTINGS = 4;
  static final byte FLAG_ACK = 1;
  private final DataInputStream in;

  public FrameReader(InputStream in) {
    this.in = new DataInputStream(in);
  }

  /** Reads one frame and hands SETTINGS to the handler; false at the end of the stream. */
  public boolean nextFrame(boolean requireSettings, MultiTaskRunnable handler) throws IOException {
    // The first byte is read alone so that a clean end of stream gives false. A stream that ends
    // later in the frame makes the DataInputStream reads throw EOFException.
    int first = in.read();
    if (first < 0) return false;
    // The length is 24 bits: this byte, then two more. Bytes 0x00 0x00 0x0C give 12.
    int length = first << 16 | in.readUnsignedShort();
    int type = in.readUnsignedByte();
    int flags = in.readUnsignedByte();
    // Clears the reserved top bit of the stream id.
    int streamId = in.readInt() & 0x7fffffff;
    // With requireSettings, the first frame of the connection must be SETTINGS.
    if (requireSettings && type != TYPE_SETTINGS) {
      throw new IOException("Expected a SETTINGS frame but was " + type);
    }
    if (type != TYPE_SETTINGS) {
      // Skips the payload so the next call starts on a frame header.
      in.readFully(new byte[length]);
      return true;
    }
    if (streamId != 0) throw new IOException("SETTINGS on stream " + streamId);
    if ((flags & FLAG_ACK) != 0) {
      // An ACK only confirms the settings that were sent, so it must be empty and is not passed
      // on.
      if (length != 0) throw new IOException("SETTINGS ACK with a payload");
      return true;
    }
    // Each setting is a 2-byte id and a 4-byte value, so a length of 12 holds two settings and a
    // length of 7 is rejected.
    if (length % 6 != 0) throw new IOException("SETTINGS length % 6 != 0: " + length);
    SettingsFrame settings = new SettingsFrame();
    for (int i = 0; i < length; i += 6) {
      int id = in.readUnsignedShort();
      int value = in.readInt();
      // The value is read as a signed int, so a negative result means it was above 2^31 - 1.
      if (id == SettingsFrame.INITIAL_WINDOW_SIZE && value < 0) {
        throw new IOException("INITIAL_WINDOW_SIZE > 2^31 - 1");
      }
      settings.set(id, value);
    }
    handler.applySettings(settings);
    return true;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
