package text;

import font.FontCallback;

/** What a text view holder hands its loaded font to. */
public class ViewHolderRef {
  /**
   * Receives the font once it is loaded.
   */
  public final FontCallback listener;

  public ViewHolderRef(FontCallback listener) {
    this.listener = listener;
  }
}
