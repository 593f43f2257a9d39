package preload;

import android.util.SparseArray;
import java.util.Map;

/** The pending preload tasks, by category and key. */
public class Preloader {
  /**
   * Keyed by category, then by task key; SparseArray is not thread-safe, so callers must not share
   * it across threads unguarded.
   */
  public final SparseArray<Map<String, PreloadTask>> tasksByCategory = new SparseArray<>();
}
