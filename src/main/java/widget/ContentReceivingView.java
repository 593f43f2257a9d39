package widget;

import viewcompat.ContentInfoSource;

/** A view that takes content (pasted, dropped or committed by the keyboard). */
public interface ContentReceivingView {
  /** Returns the part it did not consume, null when it took everything. */
  ContentInfoSource onReceiveContent(ContentInfoSource payload);
}
