package textfield;

import android.widget.AutoCompleteTextView;

/** The dropdown icon of an auto-complete field: checked while its popup shows. */
public class DropdownState {
  public boolean iconChecked;
  public boolean popupShowing;
  public final FilterWatcher filterWatcher;

  public DropdownState(AutoCompleteTextView view) {
    // Created before registration, so it is in place from the first edit.
    filterWatcher = new FilterWatcher(this, view);
    view.addTextChangedListener(filterWatcher);
  }

  public void updatePopupState(boolean showing) {
    iconChecked = showing;
  }
}
