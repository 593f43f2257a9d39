package font;

import android.graphics.Typeface;

/** Receives a font once it is loaded. */
public interface FontCallback {
  void applyTypeface(Typeface typeface);
}
