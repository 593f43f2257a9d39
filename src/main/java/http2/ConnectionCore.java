package http2;

import ioutil.IoUtil;
import core.SettingsFrame;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** One HTTP/2 connection: the peer's settings, the open streams and how it was closed. */
public class ConnectionCore {
  /** Told when the peer's settings change. */
  public interface Listener {
    void onSettings(ConnectionCore connection);
  }

  /**
   * Shared by every connection. Its threads are daemons, so idle pooled workers never keep the JVM
   * alive.
   */
  public static final Executor executor = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Http2Connection");
    t.setDaemon(true);
    return t;
  });

  public final String hostname;
  public final Listener listener;
  public final FrameWriter frameWriter;
  public final SettingsFrame peerSettings = new SettingsFrame();
  /**
   * LinkedHashMap keeps streams in the order they were opened. closeWith clears it under the
   * connection's lock.
   */
  public final Map<Integer, StreamChannel> streams = new LinkedHashMap<>();
  public int closeCode;
  public int streamCloseCode;
  public IOException closeCause;

  public ConnectionCore(String hostname, OutputStream out, Listener listener) {
    this.hostname = hostname;
    this.listener = listener;
    frameWriter = new FrameWriter(out);
    // 65535 is the HTTP/2 default initial window. It applies until the peer sends its own
    // SETTINGS.
    peerSettings.set(SettingsFrame.INITIAL_WINDOW_SIZE, 65535);
  }

  /** Closes once, with the connection's code and the open streams' code; drops the streams. */
  public synchronized void closeWith(int connectionCode, int streamCode, IOException cause) {
    // A nonzero closeCode marks the connection closed, so later calls change nothing. A close with
    // code 0 leaves it open to another close.
    if (closeCode != 0) return;
    closeCode = connectionCode;
    streamCloseCode = streamCode;
    closeCause = cause;
    streams.clear();
    // Errors while closing are dropped. The code and cause recorded above are what callers see.
    IoUtil.closeQuietly(frameWriter);
  }
}
