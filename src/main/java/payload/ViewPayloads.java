package payload;

import viewcompat.ContentInfoSource;
import widget.ContentReceivingView;

/** Hands content payloads to views. */
public final class ViewPayloads {
  private ViewPayloads() {}

  /** Returns what the view left unconsumed, null when it took everything. */
  public static ContentInfoSource performReceiveContent(ContentReceivingView view,
      ContentInfoSource payload) {
    // The view decides what it takes; the caller handles whatever comes back.
    return view.onReceiveContent(payload);
  }
}
