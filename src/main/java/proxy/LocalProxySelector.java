package proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Routes plain http requests through the local proxy; the rest go direct. */
public class LocalProxySelector extends ProxySelector {
  /**
   * ProxyServer.shutdown() compares this with its own port to tell whether this selector points at
   * it.
   */
  public final int port;
  /** The selector this one replaced; ProxyServer.shutdown() puts it back. */
  public final ProxySelector previous = ProxySelector.getDefault();
  private final Proxy proxy;

  public LocalProxySelector(String host, int port) {
    this.port = port;
    this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
  }

  @Override
  public List<Proxy> select(URI uri) {
    // Only the http scheme is proxied, in any case; https, other schemes and a URI with no scheme
    // go direct.
    return Collections.singletonList("http".equalsIgnoreCase(uri.getScheme()) ? proxy : Proxy.NO_PROXY);
  }

  /**
   * Failures are ignored, so the same proxy stays selected.
   */
  @Override
  public void connectFailed(URI uri, SocketAddress address, IOException e) {}
}
