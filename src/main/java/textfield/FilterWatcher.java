package textfield;

import android.text.Editable;
import android.widget.AutoCompleteTextView;
import app.task.runner.MultiTaskRunnable;

/** After each edit, lets the dropdown state catch up with the popup once the field has filtered. */
public class FilterWatcher implements AfterTextWatcher {
  public final DropdownState delegate;
  private final AutoCompleteTextView view;

  public FilterWatcher(DropdownState delegate, AutoCompleteTextView view) {
    this.delegate = delegate;
    this.view = view;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Posted to the view's queue, so it runs after this edit has been handled, not during it.
    view.post(new MultiTaskRunnable(view, 4, this));
  }
}
