package proxy;

/** Settings of the local video proxy. */
public final class ProxyConfig {
  private ProxyConfig() {}

  /**
   * Global debug switch of the proxy, a plain static field that is not volatile.
   */
  public static boolean debug;
}
