package tracking;

import org.json.JSONException;
import org.json.JSONObject;

/** A named event at a time: the only record that goes into an upload body. */
public class EventItem implements EventRecord {
  public final String name;
  public final long time;

  public EventItem(String name, long time) {
    this.name = name;
    this.time = time;
  }

  JSONObject toJson() throws JSONException {
    // time is written under local_time_ms.
    return new JSONObject().put("event", name).put("local_time_ms", time);
  }
}
