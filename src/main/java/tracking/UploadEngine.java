package tracking;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;
import session.SessionCallback;

/** Posts event batches to the collector at its address. */
public class UploadEngine {
  /** Adds the app's own fields to each batch header. */
  public interface HeaderCallback {
    void updateHeader(JSONObject header) throws JSONException;
  }

  /** The callbacks of one tracking setup. */
  public static class Options {
    public HeaderCallback headerCallback;
    public SessionCallback callback;
  }

  public final Options options = new Options();
  private final String address;

  public UploadEngine(String address) {
    this.address = address;
  }

  /** Sends the batch body; true when the collector answers 2xx. */
  public boolean accept(UploadBatch batch) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
      // 10 s to connect and 10 s per read, so a hung collector fails the upload.
      c.setConnectTimeout(10_000);
      c.setReadTimeout(10_000);
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      // The body is written before the response code is read; the stream closes even if the write
      // fails.
      try (OutputStream out = c.getOutputStream()) {
        out.write(batch.body);
      }
      int code = c.getResponseCode();
      c.disconnect();
      // Only 200 to 299 count; any other code is a failed upload.
      return code / 100 == 2;
    } catch (IOException e) {
      // Network failures and timeouts count as a failed upload.
      return false;
    }
  }
}
