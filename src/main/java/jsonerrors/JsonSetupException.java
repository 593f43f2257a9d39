package jsonerrors;

/** A type that cannot be constructed by the JSON reader. */
public class JsonSetupException extends RuntimeException {
  /**
   * Unchecked, so it passes through reader code that has no throws clauses.
   */
  public JsonSetupException(String message) {
    super(message);
  }
}
