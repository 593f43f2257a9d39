/*
 * A static check that the caller is on the main looper's thread, and error logging that uses the
 * tags joined by commas as the log tag.
 */
package logging;

import android.os.Looper;
import android.util.Log;
import java.util.List;

/** Tagged logging and thread checks. */
public class Logger {
  public static void assertMainThread() {
    // A thread that has no looper gets null here, so it fails the check as well.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Not on the main thread");
    }
  }

  public void error(List<String> tags, String message, Throwable error) {
    // An empty tag list gives an empty tag.
    Log.e(String.join(",", tags), message, error);
  }
}
