/*
 * Tells whether a given view is one the caller wants to pick.
 */
package views;

import android.view.View;

/** Picks views. */
public interface ViewMatcher {
  boolean matches(View view);
}
