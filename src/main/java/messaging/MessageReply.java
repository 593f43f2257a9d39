package messaging;

import java.nio.ByteBuffer;

/** Receives the encoded reply to a sent message; null when nothing answered. */
public interface MessageReply {
  /**
   * Decoders must check for null first, as decodeEnvelope does.
   */
  void reply(ByteBuffer reply);
}
