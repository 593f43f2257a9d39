package errorhandling;

import android.util.Log;
import java.util.List;

/** Logs failures that no caller is left to handle. */
public final class ErrorLogger {
  private ErrorLogger() {}

  public static void handle(List<String> tags, Throwable error) {
    // Joining an empty list would give an empty tag, so a fixed tag is used instead.
    Log.e(tags.isEmpty() ? "ErrorLogger" : String.join(",", tags), "Unhandled failure", error);
  }
}
