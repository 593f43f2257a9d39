package preload;

/** Settings of the preloader. */
public final class PreloadSettings {
  /**
   * Global debug switch, a plain static field that is not volatile.
   */
  public static boolean DEBUG;

  private PreloadSettings() {}
}
