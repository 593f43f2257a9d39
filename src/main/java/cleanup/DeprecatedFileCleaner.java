package cleanup;

import java.util.List;

/** Removes the id files that older versions left in these directories (TaskRunner kind 13). */
public class DeprecatedFileCleaner {
  /**
   * Paths as given; the list is stored, not copied.
   */
  public final List<String> directories;

  public DeprecatedFileCleaner(List<String> directories) {
    this.directories = directories;
  }
}
