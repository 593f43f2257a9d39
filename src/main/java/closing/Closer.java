package closing;

import java.io.Closeable;

/** Closes without failing. */
public final class Closer {
  private Closer() {}

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (Exception ignored) {
    }
  }
}
