package tracking;

import logging.Logger;

/** The tracker's own log. */
public class AppLog {
  /**
   * One logger per AppLog, created with it.
   */
  public final Logger logger = new Logger();
}
