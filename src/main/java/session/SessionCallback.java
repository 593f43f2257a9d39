package session;

import java.util.List;

/** Told about the events a session has uploaded. */
public interface SessionCallback {
  /**
   * Receives the uploaded events as a list of any element type.
   */
  void onEvents(List<?> events);
}
