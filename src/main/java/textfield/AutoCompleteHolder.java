package textfield;

import android.text.TextWatcher;
import android.widget.EditText;

/** Holds the latest text typed into a field, for completion. */
public class AutoCompleteHolder {
  public String typed;
  /**
   * Overwritten after every edit; null until the first.
   */
  public final TextWatcher textWatcher = (AfterTextWatcher) s -> typed = s.toString();

  public AutoCompleteHolder(EditText editText) {
    editText.addTextChangedListener(textWatcher);
  }
}
