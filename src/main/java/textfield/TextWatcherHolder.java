package textfield;

/** Points at the end-icon logic whose text watcher a field is detached from. */
public class TextWatcherHolder {
  /**
   * Kept as a plain Object; nothing here constrains its type.
   */
  public final Object delegate;

  public TextWatcherHolder(Object delegate) {
    this.delegate = delegate;
  }
}
