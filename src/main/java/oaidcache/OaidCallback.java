package oaidcache;

/** Told whether tracking is limited once the OAID is known. */
public interface OaidCallback {
  /**
   * Boxed, so besides true and false it can also be null.
   */
  void update(Boolean trackLimited);
}
