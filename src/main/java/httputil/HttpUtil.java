package httputil;

import ioutil.IoUtil;
import java.net.Socket;

public final class HttpUtil {
  private HttpUtil() {}

  public static void closeQuietly(Socket socket) {
    IoUtil.closeQuietly(socket);
  }

  /** Waits on the monitor for up to nanos; returns at once when nanos is 0 or less. */
  public static void awaitNanos(long nanos, Object monitor) throws InterruptedException {
    // wait(0, 0) would wait with no limit, so non-positive times return at once.
    if (nanos <= 0L) return;
    synchronized (monitor) {
      // wait takes milliseconds plus a 0 to 999999 nanosecond remainder; for example, 2_500_000 ns
      // becomes 2 ms and 500000 ns.
      monitor.wait(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
    }
  }
}
