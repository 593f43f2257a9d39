package connpool;

import app.task.TaskRunner;
import httputil.HttpUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/** Keeps HTTP connections for reuse; a cleanup thread (TaskRunner kind 25) closes idle ones. */
public class HttpConnectionPool {
  public final Deque<PooledConnection> connections = new ArrayDeque<>();
  public final long keepAliveNanos;
  public boolean cleanupRunning;

  public HttpConnectionPool(long keepAlive, TimeUnit unit) {
    // For example, 5 minutes gives 300,000,000,000 ns.
    this.keepAliveNanos = unit.toNanos(keepAlive);
  }

  public synchronized void put(PooledConnection connection) {
    connections.add(connection);
    // The flag is checked and set under the pool's lock, so only one cleanup thread runs at a
    // time.
    if (!cleanupRunning) {
      cleanupRunning = true;
      Thread thread = new Thread(new TaskRunner(25, this), "pool-cleanup");
      // A daemon, so it does not keep the process alive.
      thread.setDaemon(true);
      thread.start();
    }
  }

  /** Drops the allocations whose user is gone; returns how many are left. */
  public int pruneAndCount(PooledConnection connection, long now) {
    // The count before pruning tells a connection whose users are gone apart from one that never
    // had any.
    int before = connection.allocations.size();
    for (Iterator<WeakReference<Object>> it = connection.allocations.iterator(); it.hasNext(); ) {
      if (it.next().get() == null) it.remove();
    }
    // A connection whose users all leaked is evicted at once.
    if (before > 0 && connection.allocations.isEmpty()) connection.idleAtNanos = now - keepAliveNanos;
    return connection.allocations.size();
  }

  /** Closes every idle connection. */
  public void evictAll() {
    synchronized (this) {
      for (Iterator<PooledConnection> it = connections.iterator(); it.hasNext(); ) {
        PooledConnection connection = it.next();
        // Connections still in use stay in the pool.
        if (connection.allocations.isEmpty()) {
          it.remove();
          // Closed after it is removed, still under the lock.
          HttpUtil.closeQuietly(connection.socket);
        }
      }
    }
  }
}
