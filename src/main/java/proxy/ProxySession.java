/*
 * A run reads the request line and headers byte by byte and rebuilds the absolute URL. It replays
 * the request on a direct connection without hop-by-hop headers, then writes back the status line,
 * the filtered headers and the body, forcing Connection: close. In finally, the client socket is
 * closed and the callback is told once, whatever the outcome. An exception thrown after the URL is
 * known stores a row with length -1 and flag 0.
 */
package proxy;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import common.ArgsHolder;
import ioutil.IoUtil;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves one proxy client: reads its request, fetches the URL directly and relays the response.
 * The response headers are kept in video_http_header_t: flag 1 when the body was relayed whole,
 * 0 when it was cut short.
 */
public class ProxySession implements Runnable {
  /** Told when a session ends: the URL (null if unreadable), the status (-1 if no answer). */
  public interface Callback {
    void onServed(String url, int status, boolean complete);
  }

  /**
   * Names are wrapped in commas so that contains matches whole names only: "host" gives ",host,"
   * and matches, but "hostname" gives ",hostname," and does not.
   */
  private static final String HOP = ",connection,proxy-connection,keep-alive,transfer-encoding,host,";
  private final ArgsHolder args;

  public ProxySession(ArgsHolder args) {
    this.args = args;
  }

  @Override
  public void run() {
    Socket client = args.socket;
    String url = null;
    int status = -1;
    boolean complete = false;
    try {
      client.setSoTimeout(args.timeoutSeconds * 1000);
      InputStream in = new BufferedInputStream(client.getInputStream());
      // "GET /v.mp4 HTTP/1.1" splits into method, target and version; a request line with no space
      // leaves request[1] out of range, which reaches the catch with url still null.
      String[] request = readLine(in).split(" ");
      Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      // Headers end at the first empty line; readLine throws if the stream ends first.
      for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
        int colon = line.indexOf(':');
        // Lines with no name before the colon are skipped; because the map ignores case, a
        // repeated header keeps its last value and get("host") finds "Host".
        if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
      url = request[1].startsWith("/") ? "http://" + headers.get("host") + request[1] : request[1];
      // Direct: the default selector may route http back into this proxy.
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
      conn.setConnectTimeout(args.timeoutSeconds * 1000);
      conn.setReadTimeout(args.timeoutSeconds * 1000);
      // Redirects are passed back to the client instead of being followed here.
      conn.setInstanceFollowRedirects(false);
      conn.setRequestMethod(request[0]);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        if (!isHop(header.getKey())) conn.setRequestProperty(header.getKey(), header.getValue());
      }
      OutputStream out = client.getOutputStream();
      try {
        // If no response arrives, the client gets a 502, status stays -1 and no row is stored.
        status = conn.getResponseCode();
      } catch (IOException e) {
        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(IoUtil.CHARSET));
        out.flush();
        return;
      }
      // Header field 0 is the origin's status line, which is relayed as it stands.
      StringBuilder head = new StringBuilder(conn.getHeaderField(0)).append("\r\n");
      for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
        String name = header.getKey();
        // The null-keyed entry is that same status line, already written above.
        if (name == null || isHop(name)) continue;
        for (String value : header.getValue()) head.append(name).append(": ").append(value).append("\r\n");
      }
      out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(IoUtil.CHARSET));
      long length = conn.getContentLengthLong();
      long copied = 0;
      // For a status of 400 or more the body is in the error stream, which may be null.
      InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
      if (body != null) {
        byte[] buffer = new byte[8192];
        for (int n; (n = body.read(buffer)) != -1; copied += n) out.write(buffer, 0, n);
        body.close();
      }
      out.flush();
      // An unknown length (-1) counts as complete; with a length of 1000 and 600 bytes copied, the
      // flag is 0.
      complete = length < 0 || copied == length;
      save(url, conn.getContentType(), length, complete);
    } catch (Exception e) {
      if (url != null) save(url, null, -1, false);
    } finally {
      IoUtil.closeQuietly(client);
      if (args.callback != null) args.callback.onServed(url, status, complete);
    }
  }

  private static boolean isHop(String name) {
    return HOP.contains("," + name.toLowerCase() + ",");
  }

  /**
   * The delete followed by the insert keeps at most one row per URL; database errors are swallowed
   * so they cannot disturb the session.
   */
  private void save(String url, String mime, long length, boolean complete) {
    try {
      SQLiteDatabase db = args.store.helper.getWritableDatabase();
      db.delete("video_http_header_t", "key=?", new String[] {url});
      ContentValues row = new ContentValues();
      row.put("key", url);
      row.put("mime", mime);
      row.put("contentLength", length);
      row.put("flag", complete ? 1 : 0);
      db.insert("video_http_header_t", null, row);
    } catch (RuntimeException ignored) {
    }
  }

  /**
   * Carriage returns are dropped, and ISO-8859-1 turns each byte into exactly one char.
   */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c == -1) throw new IOException("unexpected end of request");
      if (c != '\r') line.write(c);
    }
    return line.toString("ISO-8859-1");
  }
}
