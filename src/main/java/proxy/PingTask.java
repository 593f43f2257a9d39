/*
 * Used as a liveness probe: one connection, one line out and one line back, with any I/O failure
 * counting as a failed ping.
 */
package proxy;

import ioutil.IoUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Sends "Ping" to the proxy just started; true when it answers "OK". */
public class PingTask implements Callable<Boolean> {
  private final String host;
  private final int port;

  public PingTask(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  public Boolean call() {
    Socket socket = new Socket();
    try {
      // Both the connect and each read wait at most 2000 ms, so a proxy that accepts but stays
      // silent makes call return false.
      socket.connect(new InetSocketAddress(host, port), 2000);
      socket.setSoTimeout(2000);
      OutputStream out = socket.getOutputStream();
      out.write("Ping\n".getBytes(IoUtil.CHARSET));
      out.flush();
      // If the proxy closes without sending a line, readLine gives null, which is not OK.
      return "OK".equals(new BufferedReader(new InputStreamReader(socket.getInputStream(), IoUtil.CHARSET)).readLine());
    } catch (IOException e) {
      return false;
    } finally {
      IoUtil.closeQuietly(socket);
    }
  }
}
