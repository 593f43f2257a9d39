package preload;

/** A preload of one key in a category. */
public class PreloadTask {
  /**
   * Identifies the task within its category in the Preloader map.
   */
  public final String key;
  private final int category;

  public PreloadTask(int category, String key) {
    this.category = category;
    this.key = key;
  }

  public int getCategory() {
    return category;
  }
}
