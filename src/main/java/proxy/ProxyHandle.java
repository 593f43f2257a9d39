package proxy;

/** A handle to the local video proxy. */
public interface ProxyHandle {}
