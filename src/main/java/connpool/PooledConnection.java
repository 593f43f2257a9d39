package connpool;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** A pooled HTTP connection; in use while it has live allocations. */
public class PooledConnection {
  public final Socket socket;
  public final List<WeakReference<Object>> allocations = new ArrayList<>();
  /**
   * Taken when the object is made. It is in System.nanoTime units, which only compare with other
   * nanoTime values.
   */
  public long idleAtNanos = System.nanoTime();

  public PooledConnection(Socket socket) {
    this.socket = socket;
  }
}
