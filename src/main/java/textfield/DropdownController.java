package textfield;

import android.text.TextWatcher;
import android.widget.EditText;

/** The clear-text icon of a field: shown while the field holds text. */
public class DropdownController {
  public boolean iconVisible;
  /**
   * Recomputed after every edit: visible exactly while the text is non-empty.
   */
  public final TextWatcher textWatcher = (AfterTextWatcher) s -> updateState(s.length() > 0);

  public DropdownController(EditText editText) {
    editText.addTextChangedListener(textWatcher);
  }

  public void updateState(boolean visible) {
    iconVisible = visible;
  }
}
