package json;

import org.json.JSONObject;

/** Writes maps, lists and plain values as JSON text. */
public class JsonWriter {
  public String toJson(Object value) {
    // wrap gives null for a value it cannot wrap, and valueOf turns that null into "null".
    return String.valueOf(JSONObject.wrap(value));
  }
}
