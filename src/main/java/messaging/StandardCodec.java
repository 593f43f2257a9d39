/*
 * Encodes and decodes method calls and reply envelopes as little-endian bytes in the standard
 * format. The encoders write recursively into a growing byte array and wrap the result. The
 * decoders set the buffer's byte order, then read values in the same order the encoders wrote
 * them. Decoding is lossy for some types: Short and Byte come back as Integer, Float comes back as
 * Double, and a Map comes back as a HashMap without its original order.
 */
package messaging;

import channel.CallResult;
import channel.ChannelCall;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary codec of method channels, little-endian: a type byte per value (null, true,
 * false, int, long, double, String, byte[], List, Map), sizes in 1, 3 or 5 bytes, doubles aligned
 * to 8. A method call is the method name then the arguments; a reply envelope is 0 and the result,
 * or 1 and code, message, details.
 */
public final class StandardCodec {
  public static final StandardCodec INSTANCE = new StandardCodec();

  private StandardCodec() {}

  public ByteBuffer encodeMethodCall(ChannelCall call) {
    // A null flag means no envelope byte: only the method name, then the arguments.
    return encode(null, call.method, call.arguments);
  }

  public ChannelCall decodeMethodCall(ByteBuffer buffer) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    Object method = read(buffer);
    Object arguments = read(buffer);
    // Leftover bytes after the arguments also count as corruption, not just a non-String name.
    if (!(method instanceof String) || buffer.hasRemaining()) {
      throw new IllegalArgumentException("Method call corrupted");
    }
    return new ChannelCall((String) method, arguments);
  }

  public ByteBuffer encodeSuccessEnvelope(Object result) {
    return encode(0, result);
  }

  public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
    return encode(1, code, message, details);
  }

  /** Hands a reply to the result: null is not implemented, then success or error by envelope. */
  public void decodeEnvelope(ByteBuffer reply, CallResult result) {
    // With no reply bytes at all, the result is told the method is not implemented.
    if (reply == null) {
      result.notImplemented();
      return;
    }
    reply.order(ByteOrder.LITTLE_ENDIAN);
    // The flag is read as a signed byte, so any value other than 0 or 1 is rejected.
    byte flag = reply.get();
    if (flag == 0) {
      result.success(read(reply));
    } else if (flag == 1) {
      // Java evaluates arguments left to right, so the three reads take code, message and details
      // in the order they were written. A code or message that is not a String throws
      // ClassCastException.
      result.error((String) read(reply), (String) read(reply), read(reply));
    } else {
      throw new IllegalArgumentException("Envelope corrupted");
    }
  }

  /** The values, after the envelope flag unless it is null. */
  private static ByteBuffer encode(Integer flag, Object... values) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (flag != null) out.write(flag);
    for (Object value : values) write(out, value);
    return ByteBuffer.wrap(out.toByteArray());
  }

  private static void write(ByteArrayOutputStream out, Object value) {
    if (value == null) {
      out.write(0);
    } else if (value instanceof Boolean) {
      out.write((Boolean) value ? 1 : 2);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      out.write(3);
      writeNumber(out, ((Number) value).intValue(), 4);
    } else if (value instanceof Long) {
      out.write(4);
      writeNumber(out, (Long) value, 8);
    } else if (value instanceof Double || value instanceof Float) {
      out.write(6);
      while (out.size() % 8 != 0) out.write(0);
      writeNumber(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
    } else if (value instanceof String || value instanceof byte[]) {
      byte[] bytes = value instanceof String
          ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
      out.write(value instanceof String ? 7 : 8);
      writeSize(out, bytes.length);
      out.write(bytes, 0, bytes.length);
    } else if (value instanceof List) {
      out.write(12);
      // List and map sizes count elements, not bytes. Each map entry is written as its key, then
      // its value.
      writeSize(out, ((List<?>) value).size());
      for (Object item : (List<?>) value) write(out, item);
    } else if (value instanceof Map) {
      out.write(13);
      writeSize(out, ((Map<?, ?>) value).size());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        write(out, entry.getKey());
        write(out, entry.getValue());
      }
    } else {
      // Null was handled first, so getClass cannot fail here.
      throw new IllegalArgumentException("Unsupported value: '" + value + "' of type " + value.getClass());
    }
  }

  private static void writeSize(ByteArrayOutputStream out, int size) {
    // Sizes 0 to 253 take one byte. 254 marks a 2-byte size and 255 a 4-byte size. For example,
    // 300 is written as 254, 0x2C, 0x01.
    if (size < 254) {
      out.write(size);
    } else if (size <= 0xffff) {
      out.write(254);
      writeNumber(out, size, 2);
    } else {
      out.write(255);
      writeNumber(out, size, 4);
    }
  }

  private static void writeNumber(ByteArrayOutputStream out, long value, int bytes) {
    // Writes the lowest byte first; out.write keeps only the low 8 bits of each shifted value.
    for (int i = 0; i < bytes; i++) out.write((int) (value >>> (8 * i)));
  }

  private static Object read(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    // Type codes 5 and 9 to 11, and any code above 127, which reads as negative, fall to the
    // corrupted case.
    int type = buffer.get();
    switch (type) {
      case 0: return null;
      case 1: return true;
      case 2: return false;
      case 3: return buffer.getInt();
      case 4: return buffer.getLong();
      case 6:
        // Rounds the position up to a multiple of 8, matching the writer's padding. Position 2
        // becomes 8.
        buffer.position((buffer.position() + 7) / 8 * 8);
        return buffer.getDouble();
      case 7: return new String(readBytes(buffer), StandardCharsets.UTF_8);
      case 8: return readBytes(buffer);
      case 12: {
        int size = readSize(buffer);
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(read(buffer));
        return list;
      }
      case 13: {
        int size = readSize(buffer);
        // Keys and values are read in pairs, in the order they were written. A repeated key keeps
        // only the later value.
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(read(buffer), read(buffer));
        return map;
      }
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }

  private static int readSize(ByteBuffer buffer) {
    int size = buffer.get() & 0xff;
    // getChar reads the two size bytes as an unsigned value from 0 to 65535.
    if (size == 254) return buffer.getChar();
    return size == 255 ? buffer.getInt() : size;
  }

  private static byte[] readBytes(ByteBuffer buffer) {
    byte[] bytes = new byte[readSize(buffer)];
    buffer.get(bytes);
    return bytes;
  }
}
