/*
 * Shared I/O helpers: a UTF-8 charset constant and a close that ignores null and swallows any
 * Exception thrown by close.
 */
package ioutil;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IoUtil {
  private IoUtil() {}

  public static final Charset CHARSET = StandardCharsets.UTF_8;

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (Exception ignored) {
    }
  }
}
