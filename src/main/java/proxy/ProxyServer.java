package proxy;

import headerstore.HeaderStore;
import ioutil.IoUtil;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local video proxy. TaskRunner(4, server) starts it on a pool thread (kind 3): it serves each
 * client with a ProxySession until shutdown(). state: 0 new, 1 accepting, 2 shut down.
 */
public class ProxyServer implements ProxyHandle {
  public final HeaderStore headerStore;
  public final ProxySession.Callback callback;
  /**
   * Atomic, so a shutdown on another thread is seen by the serving thread.
   */
  public final AtomicInteger state = new AtomicInteger();
  /**
   * Volatile because it is set on the pool thread and read by shutdown() on any thread.
   */
  public volatile ServerSocket serverSocket;
  public volatile int port;

  public ProxyServer(HeaderStore headerStore, ProxySession.Callback callback) {
    this.headerStore = headerStore;
    this.callback = callback;
  }

  public static String getHost() {
    // The IPv4 or IPv6 loopback address as text.
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  /** Stops accepting, closes the socket and takes back the proxy selector that points here. */
  public void shutdown() {
    // Set before the socket closes, so anything woken by the close already sees state 2.
    state.set(2);
    IoUtil.closeQuietly(serverSocket);
    ProxySelector selector = ProxySelector.getDefault();
    // Restores only when the default selector still points at this server's port; a selector
    // installed later, or one for another proxy, is left in place.
    if (selector instanceof LocalProxySelector && ((LocalProxySelector) selector).port == port) {
      ProxySelector.setDefault(((LocalProxySelector) selector).previous);
    }
  }
}
