package common;

import headerstore.HeaderStore;
import java.net.Socket;
import proxy.ProxySession;

/** What one proxy session needs: the client socket, the header store and who to tell when done. */
public class ArgsHolder {
  /**
   * Fixed per session; store, socket and callback are set after construction.
   */
  public final int timeoutSeconds;
  public HeaderStore store;
  public Socket socket;
  public ProxySession.Callback callback;

  public ArgsHolder(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }
}
