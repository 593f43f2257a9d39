package methodcall;

/** A method call: the method's name and its argument value. */
public class ResponseCallback {
  public final String method;
  /**
   * The arguments come as a single value, which may itself be a list or a map.
   */
  public final Object value;

  public ResponseCallback(String method, Object value) {
    this.method = method;
    this.value = value;
  }
}
