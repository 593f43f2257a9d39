package tracking;

/** One stored value of the tracker: read, written and compared as a string. */
public interface ValueField {
  /**
   * The stored value as a string.
   */
  String readValue();

  void writeValue(Object value);

  String translate(Object value, String prefix, AccountCache cache);

  boolean equalStrings(Object a, Object b);

  boolean isNotEmpty(Object value);
}
