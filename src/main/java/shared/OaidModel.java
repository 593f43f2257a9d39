/*
 * toJson and fromJson round-trip the model through a JSON object: on writing, putOpt leaves out a
 * null limit flag or null details. On reading, the id is required while the other fields fall back
 * to null or zero.
 */
package shared;

import org.json.JSONException;
import org.json.JSONObject;

/** One OAID result as stored: id, request id, limit flag, fetch cost and time, query count. */
public class OaidModel {
  public final String id;
  public final String requestId;
  public final Boolean limited;
  public final Long costMs;
  public final Long timeMs;
  public final Integer queryCount;
  public final String details;

  public OaidModel(String id, String requestId, Boolean limited, Long costMs, Long timeMs, Integer queryCount,
      String details) {
    this.id = id;
    this.requestId = requestId;
    this.limited = limited;
    this.costMs = costMs;
    this.timeMs = timeMs;
    this.queryCount = queryCount;
    this.details = details;
  }

  public Boolean getLimitFlag() {
    return limited;
  }

  public JSONObject toJson() {
    try {
      return new JSONObject().put("id", id).put("req_id", requestId).putOpt("is_track_limited", limited)
          .put("take_ms", costMs).put("time", timeMs).put("query_times", queryCount).putOpt("details", details);
    } catch (JSONException e) {
      // The checked exception is rethrown unchecked, so toString needs no try.
      throw new IllegalStateException(e);
    }
  }

  /** The model stored as JSON, or null when it cannot be read. */
  public static OaidModel fromJson(String json) {
    try {
      JSONObject o = new JSONObject(json);
      // For {"id":"x"}, the limit flag and request id come back null while cost, time and query
      // count come back 0; without an id the method returns null.
      return new OaidModel(o.getString("id"), o.optString("req_id", null),
          o.has("is_track_limited") ? o.getBoolean("is_track_limited") : null, o.optLong("take_ms"),
          o.optLong("time"), o.optInt("query_times"), o.optString("details", null));
    } catch (JSONException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
