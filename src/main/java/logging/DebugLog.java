package logging;

import android.util.Log;

/** Debug log of the animation loader. */
public final class DebugLog {
  private static final String TAG = "DebugLog";

  private DebugLog() {}

  /** Logs the calling method when verbose logging is on. */
  public static void trace() {
    // Index 1 of a fresh stack trace is the method that called trace, so that frame is the one
    // logged.
    if (Log.isLoggable(TAG, Log.VERBOSE)) Log.v(TAG, String.valueOf(new Throwable().getStackTrace()[1]));
  }

  public static void warning(String message) {
    Log.w(TAG, message);
  }
}
