/*
 * Wraps a starting string in a new, growable StringBuilder.
 */
package strings;

public final class StringUtil {
  private StringUtil() {}

  public static StringBuilder builderOf(String start) {
    return new StringBuilder(start);
  }
}
