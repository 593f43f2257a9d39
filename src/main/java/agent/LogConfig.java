package agent;

import android.content.SharedPreferences;

/** The log engine's settings: disabled as a whole, and the stored switches in prefs. */
public class LogConfig {
  public final SharedPreferences prefs;
  /**
   * Not volatile; false until something sets it.
   */
  public boolean disabled;

  public LogConfig(SharedPreferences prefs) {
    this.prefs = prefs;
  }
}
