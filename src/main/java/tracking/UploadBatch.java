package tracking;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One upload: a header, the session mark and events, and the body sent. */
public class UploadBatch {
  public JSONObject header;
  public String mark;
  public List<EventItem> events;
  public byte[] body;

  /** Puts the events in time order. */
  public void prepare() {
    // List.sort is stable, so events with equal times keep their order.
    events.sort(Comparator.comparingLong(e -> e.time));
  }

  /** Stamps the header with the session mark and the send time. */
  public void seal() throws JSONException {
    // local_time is in seconds: 1700000123456 ms gives 1700000123.
    header.put("mark", mark).put("local_time", System.currentTimeMillis() / 1000);
  }

  public byte[] buildBody() throws JSONException {
    JSONArray list = new JSONArray();
    for (EventItem e : events) list.put(e.toJson());
    // The header goes in as it stands, so seal() must run first for mark and local_time to be
    // sent.
    return new JSONObject().put("header", header).put("events", list).toString()
        .getBytes(StandardCharsets.UTF_8);
  }
}
