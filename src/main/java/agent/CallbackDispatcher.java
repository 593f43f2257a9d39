package agent;

/** Delivers a success to its callback (TaskRunner kind 12). */
public class CallbackDispatcher {
  public interface Callback {
    void onSuccess();
  }

  /**
   * Fixed at construction, and stored as given even when null.
   */
  public final Callback callback;

  public CallbackDispatcher(Callback callback) {
    this.callback = callback;
  }
}
