package oaidresult;

/** What the provider answered: the id (null if none), the limit flag and its details. */
public class OaidResult {
  public final String id;
  /**
   * Boxed, so it can be null as well as true or false.
   */
  public final Boolean limited;
  public final String details;

  public OaidResult(String id, Boolean limited, String details) {
    this.id = id;
    this.limited = limited;
    this.details = details;
  }
}
