package core;

/** Takes a value. */
public interface Consumer<T> {
  /**
   * It is the single abstract method, so a lambda can implement this interface.
   */
  void accept(T value);
}
