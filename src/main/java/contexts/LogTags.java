/*
 * Holds one shared, immutable empty tag list for logging without tags.
 */
package contexts;

import java.util.Collections;
import java.util.List;

/** Tag lists for logging. */
public final class LogTags {
  private LogTags() {}

  public static final List<String> empty = Collections.emptyList();
}
