package proxymonitor;

/** Watches the local proxy's life (set in ProxyConfig.monitor). */
public interface ProxyMonitor {}
