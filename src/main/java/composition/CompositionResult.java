package composition;

import org.json.JSONObject;

/** A parsed animation (value), or the reason it could not be parsed (exception). */
public class CompositionResult {
  /**
   * CompositionFactory always sets exactly one of value and exception.
   */
  public final JSONObject value;
  public final Throwable exception;

  public CompositionResult(JSONObject value, Throwable exception) {
    this.value = value;
    this.exception = exception;
  }
}
