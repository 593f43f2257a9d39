package textfield;

import android.text.TextWatcher;

/** A text watcher that only acts after each change. */
public interface AfterTextWatcher extends TextWatcher {
  /**
   * Empty defaults leave afterTextChanged as the only abstract method, so a lambda can implement
   * this.
   */
  @Override
  default void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  default void onTextChanged(CharSequence s, int start, int before, int count) {}
}
